/*
 * Supplies the activity list of the file browser. load copies the upload registry's activity items
 * into an array, sorts them newest first, starts their thumbnails and hands them to the list
 * fragment. The fragment then calls back into this object for titles, clicks and item options. The
 * loaded array is kept in items, so a later click opens a preview over the same entries in the
 * same order. Selection, sharing and refresh are turned off, and copy and move are allowed for
 * every entry.
 */
package app.browser.nav;

import android.view.Menu;
import android.view.MenuItem;

import actionmenu.ActionMenuDialog;

import app.files.model.FileEntry;
import app.log.LogUtil;
import app.preview.FileOpener;
import app.thumbs.ThumbnailCache;
import app.upload.UploadRegistry;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

import filelist.FileListFragment;

import java.util.Arrays;
import java.util.Map;

public class ActivityNavItem implements NavItem {
    public FileBrowserActivity activity;
    public FileListFragment controller;
    /**
     * Holds the last array passed to the load callback; onItemClick uses it as the preview set, so
     * it is null until load has run.
     */
    public FileEntry[] items;

    @Override
    public int getIconRes() {
        return R.drawable.empty_clock;
    }

    @Override
    public int getMenuId() {
        return R.id.bottomNavActivity;
    }

    public ActivityNavItem(FileBrowserActivity fileBrowserActivity) {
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
        // Pops only when more than one fragment is on the back stack, so the first list is never
        // removed.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public String getTitle() {
        return this.activity.getString(R.string.activity);
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public int getEmptyTextRes() {
        return R.string.noActivityOnThisDevice;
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onItemClick(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder, int i) {
        // Entries flagged with a warning do nothing on click; others open a preview at position i
        // within items.
        if (!itemInfo.hasWarning) {
            FileOpener.openPreview(this.activity, itemInfo, i, this.items, null, true);
        }
    }

    @Override
    public void showItemOptions(FileBrowserAdapter fileBrowserAdapter, FileEntry itemInfo) {
        ActionMenuDialog itemPropertiesDialog = new ActionMenuDialog(this.activity, itemInfo, ActionMenuDialog.DialogMode.Activity);
        itemPropertiesDialog.show();
        // The listener is attached after show(); on dismiss it redraws the adapter's rows.
        itemPropertiesDialog.setOnDismissListener(new ActivityDismissListener(fileBrowserAdapter));
    }

    @Override
    public void load(boolean z, FileListFragment.LoadCallback loadCallback) {
        LogUtil.log(UploadRegistry.TAG, "getAll");
        // Copies the registry map's values in the map's own iteration order; the sort below sets
        // the final order.
        FileEntry[] itemInfoArr = new FileEntry[UploadRegistry.activityItems.size()];
        int i = 0;
        for (Map.Entry<String, FileEntry> entry : UploadRegistry.activityItems.entrySet()) {
            itemInfoArr[i] = entry.getValue();
            i++;
        }
        for (FileEntry item : itemInfoArr) {
            // Each entry's relative time text is refreshed before the list shows it.
            item.updatePrettyTime(this.activity);
        }
        Arrays.sort(itemInfoArr, NewestFirstComparator.NEWEST_FIRST);
        ThumbnailCache.load(itemInfoArr);
        this.items = itemInfoArr;
        // The false flag tells the callback that no further results follow.
        loadCallback.onRemoteResults(itemInfoArr, false);
    }
}
