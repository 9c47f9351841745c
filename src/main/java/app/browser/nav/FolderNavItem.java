/*
 * Represents one folder in the folder picker. It fetches the folder's listing through the network
 * client and reports load start, results and errors to the list fragment. A click on a subfolder
 * pushes a new FolderNavItem for it. The folder field starts as a stub built from path and title
 * and is replaced by the fetched root entry on success; that entry's permissions decide whether
 * the create-folder menu item is visible. Only folders can be moved, nothing can be copied, and
 * sharing depends on whether the href is a local folder.
 */
package app.browser.nav;

import android.view.Menu;
import android.view.MenuItem;

import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import app.files.model.ActionPermissions;
import app.files.model.FileEntry;
import app.cache.CacheEntry;
import app.portal.NetworkClient;
import app.upload.LocalFileStore;

import filebrowser.FileRowViewHolder;

import filelist.FileListFragment;

public class FolderNavItem implements NavItem {
    public SelectFolderActivity activity;
    public FileListFragment controller;
    /**
     * Holds the stub made in the constructor until load succeeds, then the fetched root entry.
     */
    public FileEntry folder;
    public final String path;
    public final String title;

    @Override
    public int getEmptyTextRes() {
        return R.string.fileBrowserEmptyFolder;
    }

    @Override
    public int getIconRes() {
        return R.drawable.empty_folder;
    }

    @Override
    public int getMenuId() {
        // Returns -1 as the menu id, unlike the destinations that return a resource id.
        return -1;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    public FolderNavItem(SelectFolderActivity selectFolderActivity, String path, String title) {
        this.activity = selectFolderActivity;
        this.path = path;
        FileEntry itemInfo = new FileEntry();
        itemInfo.href = path;
        itemInfo.name = title;
        this.folder = itemInfo;
        this.title = title;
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
        // With one or no entry left on the back stack, going up leaves the picker by finishing the
        // activity.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            this.activity.getSupportFragmentManager().popBackStack();
        } else {
            this.activity.finish();
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void onItemSelectionChanged(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder) {
    }

    @Override
    public boolean canShare(FileEntry itemInfo) {
        return LocalFileStore.isLocalFolder(itemInfo.href);
    }

    @Override
    public boolean canCopy(FileEntry itemInfo) {
        return false;
    }

    @Override
    public boolean canMove(FileEntry itemInfo) {
        return itemInfo.folder;
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public void onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onNavigateUp();
        } else if (menuItem.getItemId() == R.id.createFolder) {
            this.activity.createFolder(this.path);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.activity.getMenuInflater().inflate(R.menu.select_folder_menu, menu);
        boolean z = true;
        // The first item of select_folder_menu is shown only when the folder has permissions and
        // they allow folder creation; a null actionsAllowed hides it.
        MenuItem item = menu.getItem(0);
        ActionPermissions actionPermissions = this.folder.actionsAllowed;
        if (actionPermissions == null || !actionPermissions.createFolder) {
            z = false;
        }
        item.setVisible(z);
        return true;
    }

    @Override
    public void onItemClick(FileEntry itemInfo, FileRowViewHolder fileRowViewHolder, int i) {
        if (itemInfo.folder) {
            SelectFolderActivity selectFolderActivity = this.activity;
            // Each subfolder opens as its own FolderNavItem built from the entry's href and name;
            // clicks on files are ignored.
            selectFolderActivity.showFileList(new FolderNavItem(selectFolderActivity, itemInfo.href, itemInfo.name), true);
        }
    }

    @Override
    public void load(boolean z, final FileListFragment.LoadCallback loadCallback) {
        NetworkClient.fetchResource(new NetworkClient.FetchResourcesRequest(this.path), new NetworkClient.FileListCallback(this.activity) {
            @Override
            public void onCacheMiss() {
                // The loading state is started only on a cache miss, so a cached listing is
                // delivered without it.
                loadCallback.onLoadStart();
            }

            @Override
            public void onSuccess(Object obj) {
                CacheEntry cacheEntry = (CacheEntry) obj;
                FolderNavItem navItem = FolderNavItem.this;
                FileEntry loadedFolder = cacheEntry.root;
                // The fetched root takes this item's title as its name, so the shown name stays
                // the same after the swap.
                loadedFolder.name = navItem.title;
                navItem.folder = loadedFolder;
                // hasMore from the cache entry tells the callback whether more results follow.
                loadCallback.onRemoteResults(cacheEntry.entries, cacheEntry.hasMore);
            }

            @Override
            public void onError(Exception exc) {
                loadCallback.onLoadError(exc);
            }
        });
    }
}
