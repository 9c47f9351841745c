/*
 * Browser location for previous versions of a folder, addressed as a base path plus a relative
 * path beneath it. The constructor builds the entry: its href joins both paths, it is flagged as a
 * previous version, and it is titled from a segment of its path. Child locations from clicks and
 * from search keep the same base path, subtitle and kind, recomputing only the relative path.
 * Selection is off: there is no menu handler, and long presses do nothing.
 */
package app.browser.navigation;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import actionmenu.ActionMenuDialog;

import app.browser.actions.BrowserActionHandler;
import app.browser.actions.SearchMode;
import app.browser.actions.SelectionMode;

import app.browser.nav.NavItem;

import app.files.model.FileEntry;

import app.portal.NetworkClient;
import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

import org.json.JSONException;

import paths.PathUtils;

public final class VersionLocation extends BaseLocation {
    public final String subtitle;
    public final String basePath;
    /**
     * Sent as the cloud folder type on every request; the value Backup also shifts name parsing by
     * one path segment.
     */
    public final String kind;

    public VersionLocation(FileBrowserActivity fileBrowserActivity, String basePath, String relativePath, String subtitle, String kind) {
        super(fileBrowserActivity, VersionLocation.createVersionEntry(basePath, relativePath, kind));
        this.subtitle = subtitle;
        this.basePath = basePath;
        this.kind = kind;
    }

    private static FileEntry createVersionEntry(String basePath, String relativePath, String kind) {
        FileEntry fileEntry = new FileEntry();
        String folderName;
        if (relativePath.isEmpty()) {
            // skip the "/ServicesPortal/webdav/" prefix
            String path = basePath.substring(23);
            // Example: basePath /ServicesPortal/webdav/Docs/a leaves Docs/a and the name Docs.
            // With kind Backup, /ServicesPortal/webdav/backups/Dev/x first drops backups/, leaving
            // Dev/x and the name Dev. The remainder must still contain a '/', or substring gets -1
            // and throws.
            if ("Backup".equalsIgnoreCase(kind)) {
                path = path.substring(path.indexOf('/') + 1);
            }
            folderName = path.substring(0, path.indexOf('/'));
        } else {
            // For example /c/d gives d; a relative path with no slash is used whole, since
            // lastIndexOf returns -1.
            folderName = relativePath.substring(relativePath.lastIndexOf('/') + 1);
        }
        fileEntry.href = PathUtils.join(basePath, relativePath);
        // Only the title is decoded with Uri.decode; href keeps the joined path as it is.
        fileEntry.name = Uri.decode(folderName);
        fileEntry.previousVersion = true;
        return fileEntry;
    }

    @Override
    public void showItemOptions(FileBrowserAdapter fileBrowserAdapter, FileEntry fileEntry) {
        new ActionMenuDialog(this.activity, fileEntry, ActionMenuDialog.DialogMode.FolderVersion).show();
    }

    @Override
    public NetworkClient.FetchResourcesRequest createRequest(boolean root) {
        NetworkClient.FetchResourcesRequest fetchResourcesRequest = new NetworkClient.FetchResourcesRequest(this.location.href);
        // Only the folder type is added; no cache flag or passphrase is set.
        fetchResourcesRequest.cloudFolderType = this.kind;
        return fetchResourcesRequest;
    }

    @Override
    public void onViewCreated(View view) {
        try {
            // The entry goes to VersionsActivity as JSON under the extra key "_", with a null
            // string under the second key.
            Intent intent = new Intent(this.activity, VersionsActivity.class).putExtra("_", this.location.toJson().toString())
                    .putExtra("_____", (String) null);
            this.activity.filePickerLauncher.launch(intent, null);
        } catch (JSONException e) {
            // toJson declares JSONException; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getAddIconRes() {
        return R.drawable.previous_version;
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    @Override
    public BrowserActionHandler createNavigator() {
        return new VersionNavigator();
    }

    @Override
    public SearchMode createSearchHandler() {
        return new VersionSearchHandler();
    }

    @Override
    public SelectionMode createMenuHandler(FileEntry fileEntry) {
        // Null, because VersionNavigator ignores long presses and isSelectionEnabled returns
        // false.
        return null;
    }

    @Override
    public int getMenuId() {
        return -1;
    }

    @Override
    public String getHeaderText() {
        return this.subtitle;
    }

    public class VersionNavigator
    extends BrowserActionHandler {
        public VersionNavigator() {
            super(VersionLocation.this, VersionLocation.this.activity);
        }

        @Override
        public BaseLocation getPresenterFor(FileEntry fileEntry) {
            // The child href must start with basePath, and the remainder becomes the new relative
            // path. For example, basePath /a/b and href /a/b/c/d give /c/d, and the child is
            // titled d.
            String relativePath = fileEntry.href.substring(VersionLocation.this.basePath.length());
            VersionLocation versionLocation = VersionLocation.this;
            return new VersionLocation(versionLocation.activity, versionLocation.basePath, relativePath, versionLocation.subtitle, versionLocation.kind);
        }

        @Override
        public boolean prepareMenu(Menu menu) {
            super.prepareMenu(menu);
            // The versions action is hidden here, and true is returned whatever the base decided,
            // so once loaded the menu always shows.
            menu.findItem(R.id.actionVersions).setVisible(false);
            return true;
        }

        @Override
        public boolean canSearchEverywhere() {
            // Returning true makes BaseLocation.hasFab true once the first load has finished.
            return true;
        }

        @Override
        public void onItemLongClick(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder) {}
    }

    public class VersionSearchHandler
    extends SearchMode {
        public VersionSearchHandler() {
            super(VersionLocation.this);
        }

        @Override
        public NavItem createItemPresenter(FileEntry fileEntry) {
            VersionLocation versionLocation = VersionLocation.this;
            // Uses the same relative-path rule as VersionNavigator.getPresenterFor.
            return new VersionLocation(versionLocation.activity, versionLocation.basePath, fileEntry.href.substring(versionLocation.basePath.length()), versionLocation.subtitle, versionLocation.kind);
        }

        @Override
        public int getScopeNameRes() {
            // The label and root path are the same as CloudDriveSearchHandler's.
            return R.string.searchLocationCloudDrive;
        }

        @Override
        public String getRootPath() {
            return "/ServicesPortal/webdav";
        }
    }
}
