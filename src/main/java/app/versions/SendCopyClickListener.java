/*
 * Send copy action. It downloads the version through FileOpener and, once the local file is ready,
 * passes it to ShareUtils.shareFile.
 */
package app.versions;

import app.preview.FileOpener;

import android.view.View;

import app.BaseActivity;
import app.files.model.FileEntry;
import app.util.ShareUtils;

import com.melterio.previousVersions.VersionsActivity;

public final class SendCopyClickListener implements View.OnClickListener {
    public final VersionsActivity activity;
    public final FileEntry entry;

    public SendCopyClickListener(VersionsActivity activity, FileEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        BaseActivity versionsActivity = activity;
        // The lambda captures the activity, so sharing uses the same context as the download.
        FileOpener.downloadAndOpen(versionsActivity, entry, file -> ShareUtils.shareFile(versionsActivity, file));
    }
}
