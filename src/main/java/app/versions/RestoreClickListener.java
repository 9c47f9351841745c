/*
 * Restore action of the details sheet. It closes the sheet, then asks NetworkClient to restore the
 * version at the activity's file path. RestoreTaskCallback receives progress and outcome; it
 * follows the server task and ends with a success toast and the activity finishing.
 */
package app.versions;

import android.view.View;

import app.files.model.FileEntry;
import app.portal.NetworkClient;
import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

public final class RestoreClickListener implements View.OnClickListener {
    public final VersionDetailsDialog dialog;
    public final FileEntry entry;
    public final VersionsActivity activity;

    public RestoreClickListener(VersionDetailsDialog dialog, FileEntry entry, VersionsActivity activity) {
        this.dialog = dialog;
        this.entry = entry;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        VersionDetailsDialog versionDetailsDialog = this.dialog;
        FileEntry fileEntry = this.entry;
        VersionsActivity versionsActivity = this.activity;
        versionDetailsDialog.dismiss();
        NetworkClient.restoreResources(fileEntry, versionsActivity.getFilePath(), new RestoreTaskCallback(versionDetailsDialog, versionsActivity, R.string.restoreProgress, versionsActivity));
    }
}
