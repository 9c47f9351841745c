/*
 * Tapping the current-version row opens the preview over the activity's file list at this item's
 * position. It passes true as the last argument, where stored versions pass false.
 */
package app.versions;

import app.preview.FileOpener;

import android.view.View;

import app.files.model.FileEntry;

import com.melterio.previousVersions.VersionsActivity;

public final class OpenCurrentVersionListener implements View.OnClickListener {
    public final CurrentVersionItem item;

    public OpenCurrentVersionListener(CurrentVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        CurrentVersionItem currentVersionItem = item;
        FileEntry[] fileEntries = currentVersionItem.versionsActivity.toFileInfos();
        VersionsActivity versionsActivity = currentVersionItem.versionsActivity;
        // VersionsLoader builds the current item with position 0, so this opens element 0 of
        // toFileInfos.
        int adapterPosition = currentVersionItem.position;
        FileOpener.openPreview(versionsActivity, fileEntries[adapterPosition], adapterPosition, fileEntries, versionsActivity.getFilePath(), true);
    }
}
