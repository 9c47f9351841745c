/*
 * Browser location for the backups tree rooted at /ServicesPortal/webdav/backups. It gives
 * BaseLocation a fetch request tagged with the Backup folder type, plus navigator, selection and
 * search handlers built as inner classes bound to this instance. Passphrases for protected backup
 * folders live in a static map keyed by folder uid and shared by every instance. The navigator
 * asks for a passphrase before opening a protected folder, and each later request for that folder
 * carries it.
 */
package app.browser.navigation;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import actionmenu.ActionMenuDialog;

import app.browser.actions.BrowserActionHandler;
import app.browser.actions.SearchMode;
import app.browser.actions.SelectionMode;

import app.browser.nav.NavItem;

import app.files.model.CloudFolderInfo;
import app.files.model.FileEntry;

import app.portal.NetworkClient;
import filebrowser.FileBrowserAdapter;
import filebrowser.FileRowViewHolder;

import java.util.HashMap;

public class BackupLocation extends BaseLocation {
    /**
     * Keyed by CloudFolderInfo.uid and shared across all BackupLocation instances;
     * PassphraseCallback and PassphraseRetryListener add entries, and BaseLocation.handleResult
     * removes one when a fetch answers PassphraseRequire.
     */
    public static final HashMap<String, String> passphrases = new HashMap<>();

    public BackupLocation(FileBrowserActivity fileBrowserActivity) {
        // Opens the backups root, titled from a string resource.
        super(fileBrowserActivity, BackupLocation.createBackupEntry(fileBrowserActivity));
    }

    public BackupLocation(FileBrowserActivity fileBrowserActivity, FileEntry fileEntry) {
        super(fileBrowserActivity, fileEntry);
    }

    private static FileEntry createBackupEntry(FileBrowserActivity fileBrowserActivity) {
        FileEntry fileEntry = new FileEntry();
        fileEntry.href = "/ServicesPortal/webdav/backups";
        fileEntry.name = fileBrowserActivity.getString(R.string.backup_folder_name);
        return fileEntry;
    }

    @Override
    public SelectionMode createMenuHandler(FileEntry fileEntry) {
        return new BackupMenuHandler(fileEntry);
    }

    @Override
    public BrowserActionHandler createNavigator() {
        return new BackupNavigator();
    }

    @Override
    public SearchMode createSearchHandler() {
        return new BackupSearchHandler();
    }

    @Override
    public NetworkClient.FetchResourcesRequest createRequest(boolean root) {
        String string2 = this.location.href;
        NetworkClient.FetchResourcesRequest fetchResourcesRequest = new NetworkClient.FetchResourcesRequest(string2);
        fetchResourcesRequest.cloudFolderType = "Backup";
        // Only a request for the backups root asks for cache use; the root argument is not
        // consulted here.
        fetchResourcesRequest.useCache = string2.equals("/ServicesPortal/webdav/backups");
        // Null when the location has no folder info or no passphrase has been stored for its uid.
        fetchResourcesRequest.passphrase = this.getPassphrase();
        return fetchResourcesRequest;
    }

    @Override
    public int getMenuId() {
        return R.id.fileBrowserNavigationBackups;
    }

    public String getPassphrase() {
        CloudFolderInfo cloudFolderInfo = this.location.cloudFolderInfo;
        return cloudFolderInfo != null ? passphrases.get(cloudFolderInfo.uid) : null;
    }

    @Override
    public boolean isNavigable() {
        // Only the root counts as navigable; every folder opened below it returns false.
        return "/ServicesPortal/webdav/backups".equals(this.location.href);
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public void showItemOptions(FileBrowserAdapter fileBrowserAdapter, FileEntry fileEntry) {
        new ActionMenuDialog(this.activity, fileEntry, ActionMenuDialog.DialogMode.Backups).show();
    }

    public class BackupNavigator
    extends BrowserActionHandler {
        public BackupNavigator() {
            super(BackupLocation.this, BackupLocation.this.activity);
        }

        /**
         * Lets PassphraseCallback reach the outer location, whose handler replays the click.
         */
        BackupLocation getBackupLocation() {
            return BackupLocation.this;
        }

        @Override
        public BaseLocation getPresenterFor(FileEntry fileEntry) {
            // Every child opened from a backup listing stays a BackupLocation, so it keeps the
            // Backup request type and the passphrase lookup.
            return new BackupLocation(BackupLocation.this.activity, fileEntry);
        }

        @Override
        public void onItemClick(FileEntry fileEntry, FileRowViewHolder fileRowViewHolder, int n) {
            CloudFolderInfo cloudFolderInfo = fileEntry.cloudFolderInfo;
            // Prompts only for a protected folder with no stored passphrase; an entry without
            // cloudFolderInfo opens at once. A stored but wrong passphrase is cleared later by
            // handleResult on "PassphraseRequire".
            if (cloudFolderInfo != null && !passphrases.containsKey(cloudFolderInfo.uid) && cloudFolderInfo.passphraseProtected) {
                // The callback stores the typed passphrase and repeats this click; the uid is then
                // in the map, so the repeat falls through to super.
                BackupLocation.this.activity.showPassphraseDialog(fileEntry.name, new PassphraseCallback(this, cloudFolderInfo, fileEntry, fileRowViewHolder, n));
            } else {
                super.onItemClick(fileEntry, fileRowViewHolder, n);
            }
        }
    }

    public class BackupMenuHandler
    extends SelectionMode {
        public BackupMenuHandler(FileEntry fileEntry) {
            super(BackupLocation.this, fileEntry);
        }
    }

    public class BackupSearchHandler
    extends SearchMode {
        public BackupSearchHandler() {
            super(BackupLocation.this);
        }

        @Override
        public NavItem createItemPresenter(FileEntry fileEntry) {
            return new BackupLocation(BackupLocation.this.activity, fileEntry);
        }

        @Override
        public int getScopeNameRes() {
            return R.string.searchLocationDevices;
        }

        @Override
        public String getSearchScope() {
            // Search is limited to the Backup scope, under the root returned by getRootPath.
            return "Backup";
        }

        @Override
        public String getRootPath() {
            return "/ServicesPortal/webdav/backups";
        }
    }

}
