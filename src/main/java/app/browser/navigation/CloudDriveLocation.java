/*
 * Browser location for the cloud drive rooted at /ServicesPortal/webdav. Entries whose scope is
 * Personal or InsideCloudFolder count as cloud folders: only they can turn a long press into
 * selection mode and be selected by CloudDriveMenuHandler. The navigator picks the location for a
 * clicked entry by its scope, so users and shared containers open as UsersLocation or
 * SharedWithMeLocation and anything else stays a CloudDriveLocation. onViewCreated creates a
 * folder directly at the root and shows the create menu with upload options elsewhere.
 */
package app.browser.navigation;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import actionmenu.ActionMenuDialog;

import app.browser.actions.BrowserActionHandler;
import app.browser.actions.SearchMode;
import app.browser.actions.SelectionMode;

import app.browser.nav.NavItem;

import app.files.model.FileEntry;

import app.portal.NetworkClient;
import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

public class CloudDriveLocation extends BaseLocation {

    public CloudDriveLocation(FileBrowserActivity fileBrowserActivity) {
        // Opens the drive root, titled from a string resource.
        super(fileBrowserActivity, CloudDriveLocation.createCloudDriveEntry(fileBrowserActivity));
    }

    public CloudDriveLocation(FileBrowserActivity fileBrowserActivity, FileEntry fileEntry) {
        super(fileBrowserActivity, fileEntry);
    }

    private static FileEntry createCloudDriveEntry(FileBrowserActivity fileBrowserActivity) {
        FileEntry fileEntry = new FileEntry();
        fileEntry.href = "/ServicesPortal/webdav";
        fileEntry.name = fileBrowserActivity.getString(R.string.fileBrowserNavigationCloudDrive);
        return fileEntry;
    }

    @Override
    public void showItemOptions(FileBrowserAdapter fileBrowserAdapter, FileEntry fileEntry) {
        ActionMenuDialog actionMenuDialog = new ActionMenuDialog(this.activity, fileEntry, ActionMenuDialog.DialogMode.CloudDrive);
        // The menu learns whether the entry is a search result.
        actionMenuDialog.selection = this.handler.isSearchMode();
        actionMenuDialog.show();
        // When the dialog closes, DismissHandler makes the adapter redraw every row.
        actionMenuDialog.setOnDismissListener(new DismissHandler(fileBrowserAdapter));
    }

    @Override
    public NetworkClient.FetchResourcesRequest createRequest(boolean root) {
        NetworkClient.FetchResourcesRequest fetchResourcesRequest = new NetworkClient.FetchResourcesRequest(this.location.href);
        // Cache use follows the caller's root flag, unlike BackupLocation, which decides by path.
        fetchResourcesRequest.useCache = root;
        return fetchResourcesRequest;
    }

    public final boolean isCloudFolder(FileEntry fileEntry) {
        // The scope check ignores case, and a null scope gives false here instead of an exception.
        return "Personal".equalsIgnoreCase(fileEntry.scope) || "InsideCloudFolder".equalsIgnoreCase(fileEntry.scope);
    }

    @Override
    public void onViewCreated(View view) {
        String href = this.location.href;
        // At the root, createFolder runs at once with the root path; any other folder gets the
        // full create menu including uploads.
        if ("/ServicesPortal/webdav".equals(href)) {
            this.activity.createFolder(href);
        } else {
            showCreateMenu();
        }
    }

    @Override
    public boolean isNavigable() {
        // Only the drive root is navigable.
        return "/ServicesPortal/webdav".equals(this.location.href);
    }

    @Override
    public boolean canCopy(FileEntry fileEntry) {
        // Adds the cloud-folder test to the base rule. Under CloudDriveMenuHandler, canSelect is
        // that same test, so both parts cannot hold together and copy is off during selection.
        return !this.handler.canSelect(fileEntry) && isCloudFolder(fileEntry);
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public BrowserActionHandler createNavigator() {
        return new CloudDriveNavigator();
    }

    @Override
    public SearchMode createSearchHandler() {
        return new CloudDriveSearchHandler();
    }

    @Override
    public SelectionMode createMenuHandler(FileEntry fileEntry) {
        return new CloudDriveMenuHandler(fileEntry);
    }

    @Override
    public int getMenuId() {
        return R.id.fileBrowserNavigationCloudDrive;
    }

    public class CloudDriveNavigator
    extends BrowserActionHandler {
        public CloudDriveNavigator() {
            super(CloudDriveLocation.this, CloudDriveLocation.this.activity);
        }

        @Override
        public void onItemLongClick(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder) {
            // Other entries ignore the long press; a cloud folder switches the owning location to
            // a CloudDriveMenuHandler built for that entry.
            if (CloudDriveLocation.this.isCloudFolder(fileEntry)) {
                BaseLocation baseLocation = this.presenter;
                baseLocation.setHandler(baseLocation.createMenuHandler(fileEntry));
            }
        }

        @Override
        public BaseLocation getPresenterFor(FileEntry fileEntry) {
            // A switch on a String throws NullPointerException on null, so fileEntry.scope must be
            // set.
            switch (fileEntry.scope) {
                case "UsersContainer":
                    return new UsersLocation(CloudDriveLocation.this.activity, fileEntry);
                case "SharedContainer":
                    return new SharedWithMeLocation(CloudDriveLocation.this.activity, fileEntry);
                default:
                    // Every other scope, including Personal and InsideCloudFolder, keeps browsing
                    // as a cloud drive location.
                    return new CloudDriveLocation(CloudDriveLocation.this.activity, fileEntry);
            }
        }
    }

    public class CloudDriveMenuHandler
    extends SelectionMode {
        public CloudDriveMenuHandler(FileEntry fileEntry) {
            super(CloudDriveLocation.this, fileEntry);
        }

        @Override
        public boolean canSelect(FileEntry fileEntry) {
            // Only cloud folders can join the selection.
            return CloudDriveLocation.this.isCloudFolder(fileEntry);
        }
    }

    public class CloudDriveSearchHandler
    extends SearchMode {
        public CloudDriveSearchHandler() {
            super(CloudDriveLocation.this);
        }

        @Override
        public NavItem createItemPresenter(FileEntry fileEntry) {
            // Search results always open as cloud drive locations, unlike clicks, which route by
            // scope.
            return new CloudDriveLocation(CloudDriveLocation.this.activity, fileEntry);
        }

        @Override
        public int getScopeNameRes() {
            return R.string.searchLocationCloudDrive;
        }

        @Override
        public String getRootPath() {
            return "/ServicesPortal/webdav";
        }
    }
}
