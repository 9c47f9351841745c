/*
 * Common contract for the handlers a presenter swaps between while showing a file list: browsing,
 * search and multi-selection. Taps, long presses, menu building, menu choices and Back go to
 * whichever handler is current. The defaults supply the empty-folder icon and text, no
 * search-everywhere and no selection.
 */
package app.browser.actions;

import android.view.Menu;
import android.view.MenuItem;

import app.files.model.FileEntry;

import com.melterio.networks.android.R;

import filebrowser.FileRowViewHolder;

public interface FileActionHandler {

    public void onItemClick(FileEntry item, FileRowViewHolder holder, int position);

    public void onItemLongClick(FileEntry item, FileRowViewHolder holder);

    public boolean isBrowsing();

    public boolean canSelect(FileEntry item);

    public boolean isSearchMode();

    public default boolean canSearchEverywhere() {
        return false;
    }

    public boolean isFolderContent();

    public CharSequence getDescription(FileEntry item);

    public void onMenuItemSelected(MenuItem item);

    public boolean prepareMenu(Menu menu);

    public void onBack();

    public default int getEmptyIconRes() {
        return R.drawable.empty_folder;
    }

    public default int getEmptyTextRes() {
        return R.string.fileBrowserEmptyFolder;
    }

    public default boolean allowsSelection() {
        return false;
    }
}
