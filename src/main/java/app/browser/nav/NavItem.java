/*
 * Defines what each list destination supplies to the shared list fragment: icons, empty-state
 * text, titles, per-item permissions, menu handling, click handling and a load step that reports
 * through a LoadCallback. Implementations keep the fragment given to setController and return it
 * from getController. The default getSubtitle reads the context from that fragment, so
 * setController has to be called before rows are bound. Many hooks have empty, null or false
 * defaults that a destination overrides only as it needs.
 */
package app.browser.nav;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melterio.networks.android.R;

import app.browser.navigation.VersionLocation;
import app.files.model.FileEntry;

import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

import filelist.FileListFragment;

public interface NavItem {
    boolean canCopy(FileEntry itemInfo);

    boolean canMove(FileEntry itemInfo);

    boolean canShare(FileEntry itemInfo);

    default int getAddIconRes() {
        return R.drawable.add;
    }

    int getEmptyTextRes();

    int getIconRes();

    FileListFragment getController();

    default String getHeaderText() {
        return null;
    }

    /**
     * The folder href the list shows; null where the list is not one folder.
     */
    default String getCurrentPath() {
        return null;
    }

    default CharSequence getItemDetail(FileEntry itemInfo) {
        return null;
    }

    default int getMoreIconRes() {
        return R.drawable.more;
    }

    int getMenuId();

    default String getString() {
        return null;
    }

    default CharSequence getSubtitle(FileEntry itemInfo) {
        // Folders get the shared label when shared or linked and no subtitle otherwise. Files get
        // their size, plus a bullet and the relative time when lastModified is set; for example a
        // file without a modification time shows just its size.
        Context context = getController().getContext();
        if (itemInfo.folder) {
            if (itemInfo.shared || itemInfo.hasLinks) {
                return context.getString(R.string.sharedFolder);
            }
            return null;
        } else if (itemInfo.lastModified == null) {
            return itemInfo.getSizeText(context);
        } else {
            return itemInfo.getSizeText(context) + " • " + itemInfo.getPrettyTime(context);
        }
    }

    String getTitle();

    /**
     * Implementations report start, results and errors through the callback rather than by return
     * value.
     */
    void load(boolean z, FileListFragment.LoadCallback loadCallback);

    default void onAttach() {
    }

    default void onBindItem(FileRowViewHolder fileRowViewHolder, FileEntry itemInfo, int i) {
    }

    void onItemClick(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder, int i);

    default boolean isNavigable() {
        // Every destination except VersionLocation can be navigated.
        return !(this instanceof VersionLocation);
    }

    default void onLoadStarted(FileListFragment.LoadCallback loadCallback) {
    }

    void onNavigateUp();

    void onOptionsItemSelected(MenuItem menuItem);

    default void onViewCreated(View view) {
    }

    void setController(FileListFragment fileListFragment);

    default void showItemOptions(FileBrowserAdapter fileBrowserAdapter, FileEntry itemInfo) {
    }

    boolean isRefreshable();

    void onItemSelectionChanged(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder);

    boolean onCreateOptionsMenu(Menu menu);

    boolean isSelectionEnabled();

    default boolean hasFab() {
        return false;
    }

    default boolean isSwipeRefreshEnabled() {
        return false;
    }

    default boolean isSplitTouchEnabled() {
        return false;
    }

    default boolean canRename(FileEntry itemInfo) {
        return false;
    }

    default void setRefreshCallback(RefreshCallback refCallback) {
    }

    interface RefreshCallback {
        void onRefresh();
    }
}
