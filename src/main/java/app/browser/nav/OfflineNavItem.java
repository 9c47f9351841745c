/*
 * Shows the files kept for offline use. load runs SortedTasksLoader in the background, which sorts
 * the stored items, stores them in items and returns them for the list. Refresh is switched off
 * once a load starts. Subtitles reflect download state. A click on an image opens a preview over
 * only the image files, and other files open directly. The sort menu entry reloads the list
 * through the controller.
 */
package app.browser.nav;

import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import actionmenu.ActionMenuDialog;

import app.async.AsyncHelper;
import app.files.model.FileEntry;
import app.files.cache.ItemInfo;
import app.preview.FileOpener;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

import filelist.FileListFragment;

import java.util.ArrayList;

public class OfflineNavItem implements NavItem {
    public FileBrowserActivity activity;
    /**
     * Starts true and is set false by load, so only the first load can be refreshed; nothing here
     * sets it back.
     */
    public boolean canRefresh = true;
    public FileListFragment controller;
    public FileEntry[] items;

    @Override
    public int getEmptyTextRes() {
        return R.string.no_offline_files_available;
    }

    @Override
    public int getIconRes() {
        return R.drawable.available_offline;
    }

    @Override
    public int getMenuId() {
        return R.id.fileBrowserNavigationOffline;
    }

    public OfflineNavItem(FileBrowserActivity fileBrowserActivity) {
        this.activity = fileBrowserActivity;
    }

    @Override
    public void setController(FileListFragment fileListFragment) {
        this.controller = fileListFragment;
    }

    @Override
    public FileListFragment getController() {
        return this.controller;
    }

    @Override
    public void onNavigateUp() {
        // With exactly two back stack entries the pop leaves one, and the drawer indicator is
        // switched on before the pop.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() == 2) {
            this.activity.updateDrawerIndicator(true);
        }
        this.activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public String getTitle() {
        return this.activity.getString(R.string.fileBrowserNavigationAvailableOffline);
    }

    @Override
    public boolean isRefreshable() {
        return this.canRefresh;
    }

    @Override
    public CharSequence getSubtitle(FileEntry itemInfo) {
        // Every entry here must be an ItemInfo; a plain FileEntry would throw ClassCastException.
        ItemInfo offlineItem = (ItemInfo) itemInfo;
        // Checks run in order: a failed download wins over queued, queued over active, and
        // progress 100 while not active shows encrypting. Anything else falls back to the default
        // subtitle.
        if (offlineItem.hasWarning) {
            return this.activity.getString(R.string.downloadFailed);
        }
        if (offlineItem.pending) {
            return this.activity.getString(R.string.uploadingStateInQueue);
        }
        if (offlineItem.active) {
            return itemInfo.getSizeText(this.activity) + " • " + this.activity.getString(R.string.downloading);
        } else if (offlineItem.progress == 100) {
            return itemInfo.getSizeText(this.activity) + " • " + this.activity.getString(R.string.encrypting);
        } else {
            return NavItem.super.getSubtitle(itemInfo);
        }
    }

    @Override
    public void onItemSelectionChanged(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder) {
    }

    @Override
    public boolean canShare(FileEntry itemInfo) {
        return false;
    }

    @Override
    public boolean canCopy(FileEntry itemInfo) {
        return true;
    }

    @Override
    public boolean canMove(FileEntry itemInfo) {
        return true;
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public void onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.actionSort) {
            // The controller's reloadItems runs as the callback once a sort choice is made.
            this.activity.showSortDialog(this.controller::reloadItems);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem add = menu.add(0, R.id.actionSort, 0, R.string.action_sort);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        add.setIcon(R.drawable.menu_sort);
        return true;
    }

    @Override
    public void onItemClick(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder, int i) {
        if (!itemInfo.hasWarning) {
            if (!isImage(itemInfo)) {
                FileOpener.openFile(this.activity, itemInfo, false);
                return;
            }
            // The preview only holds images, so shift the position past the non-image items before it.
            int i2 = 0;
            // Example: for items image, text, image, text, image and a click on index 4, two
            // non-images come before it, so the preview opens at 4 - 2 = 2, the third image.
            for (int i3 = 0; i3 < i; i3++) {
                if (!isImage(this.items[i3])) {
                    i2++;
                }
            }
            ArrayList<FileEntry> images = new ArrayList<>();
            for (FileEntry entry : this.items) {
                if (isImage(entry)) {
                    images.add(entry);
                }
            }
            FileOpener.openPreview(this.activity, itemInfo, i - i2, images.toArray(new FileEntry[0]), null, true);
        }
    }

    public final boolean isImage(FileEntry itemInfo) {
        // The test uses only the extension; an unknown extension gives null and counts as not an
        // image.
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(itemInfo.extension);
        return mimeTypeFromExtension != null && mimeTypeFromExtension.contains("image/");
    }

    @Override
    public void showItemOptions(FileBrowserAdapter fileBrowserAdapter, FileEntry itemInfo) {
        ActionMenuDialog itemPropertiesDialog = new ActionMenuDialog(this.activity, itemInfo, ActionMenuDialog.DialogMode.Offline);
        itemPropertiesDialog.show();
        // The dismiss listener redraws the adapter once the dialog closes.
        itemPropertiesDialog.setOnDismissListener(new OfflineDismissListener(fileBrowserAdapter));
    }

    @Override
    public void load(boolean z, final FileListFragment.LoadCallback loadCallback) {
        // The loading state is shown before the background work starts, and refresh is off from
        // here on.
        loadCallback.onLoadStart();
        this.canRefresh = false;
        // Failures reach LoadCallbackAdapter, and the sorted array goes to ItemsLoadedCallback,
        // which reports it with no more pages.
        AsyncHelper.execute(new SortedTasksLoader(this), new LoadCallbackAdapter(loadCallback), false)
                .then(new ItemsLoadedCallback(loadCallback), null);
    }
}
