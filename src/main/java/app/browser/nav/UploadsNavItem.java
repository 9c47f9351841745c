/*
 * Shows the upload manager list. load builds the uploading and recent groups in the background
 * with ItemGroupsLoader and passes them to the callback as local results. Row subtitles come from
 * the upload queue's error map and from each item's state. The more button starts removal of an
 * upload and passes RefreshRunnable to reload the list. A click on a finished upload opens its
 * parent folder in the cloud drive view, using the cached listing when there is one.
 */
package app.browser.nav;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import app.browser.navigation.CloudDriveLocation;
import app.files.model.FileEntry;
import app.files.cache.ItemInfo;
import app.thumbs.CacheConfig;
import app.upload.RemoveUploadTask;
import app.upload.UploadQueue;
import app.util.ShareUtils;

import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

import filelist.FileListFragment;

public class UploadsNavItem implements NavItem {
    public FileBrowserActivity activity;
    public FileListFragment controller;

    @Override
    public int getEmptyTextRes() {
        return R.string.noUploadsInProgress;
    }

    @Override
    public int getIconRes() {
        return R.drawable.uploads;
    }

    @Override
    public int getMenuId() {
        return R.id.fileBrowserNavigationUploads;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    public UploadsNavItem(FileBrowserActivity fileBrowserActivity) {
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
    public int getMoreIconRes() {
        return R.drawable.close;
    }

    @Override
    public void onNavigateUp() {
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() == 2) {
            this.activity.updateDrawerIndicator(true);
        }
        this.activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public String getTitle() {
        return this.activity.getString(R.string.title_activity_upload_manager);
    }

    @Override
    public CharSequence getSubtitle(FileEntry itemInfo) {
        ItemInfo uploadItem = (ItemInfo) itemInfo;
        // An error recorded for the href comes first and is appended to the failed text. Then come
        // warning, queued, active with its percentage, progress 100 as processing, and otherwise a
        // folder label.
        if (UploadQueue.uploadErrors.containsKey(itemInfo.href)) {
            return this.activity.getString(R.string.notifUploadFailed) + ". " + UploadQueue.uploadErrors.get(itemInfo.href);
        } else if (uploadItem.hasWarning) {
            return this.activity.getString(R.string.notifUploadFailed);
        } else {
            if (uploadItem.pending) {
                return this.activity.getString(R.string.uploadingStateInQueue);
            }
            if (uploadItem.active) {
                return this.activity.getString(R.string.uploadingProgress, itemInfo.progress);
            } else if (itemInfo.progress == 100) {
                return this.activity.getString(R.string.processing);
            } else {
                return ShareUtils.buildFolderLabel(this.activity, itemInfo);
            }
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
        int i = itemInfo.progress;
        // Copy is refused when progress is -1 or 100 and allowed for any other value.
        return (i == -1 || i == 100) ? false : true;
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
        if (menuItem.getItemId() == android.R.id.home) {
            onNavigateUp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onItemClick(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder, int i) {
        ItemInfo uploadItem = (ItemInfo) itemInfo;
        // Only a finished upload opens its folder: no warning, not queued, not active and progress
        // other than 100.
        if (!uploadItem.hasWarning && !uploadItem.pending && !uploadItem.active && itemInfo.progress != 100) {
            String parentPath = itemInfo.getParentPath();
            FileEntry itemInfo2;
            // Without a cached listing for the parent, a folder entry is built from the path. The
            // webdav root gets the cloud drive label, and other paths use their last segment,
            // decoded; for example a parent ending in /My%20Docs becomes My Docs.
            if (!CacheConfig.hasEntry(parentPath)) {
                String string = parentPath.equals("/ServicesPortal/webdav") ? this.activity.getString(R.string.fileBrowserNavigationCloudDrive) : parentPath.substring(parentPath.lastIndexOf('/') + 1);
                itemInfo2 = new FileEntry();
                itemInfo2.folder = true;
                itemInfo2.href = parentPath;
                itemInfo2.name = Uri.decode(string);
            } else {
                itemInfo2 = CacheConfig.getEntry(parentPath).root;
            }
            FileBrowserActivity fileBrowserActivity = this.activity;
            fileBrowserActivity.showFileList(new CloudDriveLocation(fileBrowserActivity, itemInfo2), true);
        }
    }

    @Override
    public void showItemOptions(final FileBrowserAdapter fileBrowserAdapter, FileEntry itemInfo) {
        String str = itemInfo.href;
        RefreshRunnable refreshRunnable = new RefreshRunnable(this);
        // The removal task runs on the main executor and gets RefreshRunnable, which reloads this
        // list through the controller.
        AppExecutors.main.execute(new RemoveUploadTask(str, refreshRunnable));
    }

    @Override
    public void onBindItem(FileRowViewHolder fileRowViewHolder, FileEntry itemInfo, int i) {
        // An i of -1 or 100 hides the info button and any other value shows it; -1 also reloads
        // the whole list.
        boolean z = i == -1;
        View view = fileRowViewHolder.infoButton;
        int i2 = 0;
        if (z || i == 100) {
            i2 = View.GONE;
        }
        view.setVisibility(i2);
        if (z) {
            this.controller.reloadItems();
        }
    }

    @Override
    public void load(boolean z, final FileListFragment.LoadCallback loadCallback) {
        // The groups are delivered as local results, while the other destinations report remote
        // results.
        AsyncHelper.execute(new ItemGroupsLoader(this)).then(loadCallback::onLocalResults, null);
    }
}
