/*
 * Open in action of the details sheet. It hands the version's FileEntry, which carries only its
 * URL and modification time, to FileOpener.openFile with the flag false.
 */
package app.versions;

import app.preview.FileOpener;

import android.view.View;

import app.files.model.FileEntry;

import com.melterio.previousVersions.VersionsActivity;

public final class OpenInClickListener implements View.OnClickListener {
    public final VersionsActivity activity;
    public final FileEntry entry;

    public OpenInClickListener(VersionsActivity activity, FileEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        FileOpener.openFile(activity, entry, false);
    }
}
