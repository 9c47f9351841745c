/*
 * Receives the passphrase typed for a protected backup folder that was clicked while no passphrase
 * was stored for it. It keeps that click's entry, row holder and position. It stores the
 * passphrase under the folder uid in the shared BackupLocation map, then replays the click.
 */
package app.browser.navigation;

import app.BaseActivity;
import app.files.model.CloudFolderInfo;
import app.files.model.FileEntry;

import filebrowser.FileRowViewHolder;

import java.util.Objects;

public final class PassphraseCallback implements BaseActivity.PassphraseListener {
    public final BackupLocation.BackupNavigator browser;
    public final CloudFolderInfo folderInfo;
    public final FileEntry entry;
    public final FileRowViewHolder holder;
    public final int position;

    public PassphraseCallback(BackupLocation.BackupNavigator backupNavigator, CloudFolderInfo cloudFolderInfo, FileEntry fileEntry, FileRowViewHolder fileRowViewHolder, int n) {
        this.browser = backupNavigator;
        this.folderInfo = cloudFolderInfo;
        this.entry = fileEntry;
        this.holder = fileRowViewHolder;
        this.position = n;
    }

    @Override
    public final void onPassphraseEntered(String string) {
        BackupLocation.BackupNavigator backupNavigator = this.browser;
        CloudFolderInfo cloudFolderInfo = this.folderInfo;
        FileEntry fileEntry = this.entry;
        FileRowViewHolder fileRowViewHolder = this.holder;
        int n = this.position;
        Objects.requireNonNull(backupNavigator);
        BackupLocation.passphrases.put(cloudFolderInfo.uid, string);
        // The replay goes through the location's current handler rather than this navigator, so it
        // follows whichever handler is active when the passphrase arrives.
        backupNavigator.getBackupLocation().handler.onItemClick(fileEntry, fileRowViewHolder, n);
    }
}
