package app.versions;

import app.preview.FileOpener;

import android.view.View;

import app.files.model.FileEntry;

import com.melterio.previousVersions.VersionsActivity;

import app.versions.VersionsAdapter.ExistingVersionItem;

public final class OpenVersionListener implements View.OnClickListener {
    public final ExistingVersionItem item;

    public OpenVersionListener(ExistingVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        ExistingVersionItem versionItem = item;
        FileEntry[] fileEntries = versionItem.activity.toFileInfos();
        VersionsActivity versionsActivity = versionItem.activity;
        int position = versionItem.position;
        // Indexes toFileInfos with the row's position, so both must follow the same order. A
        // position out of range throws.
        FileOpener.openPreview(versionsActivity, fileEntries[position], position, fileEntries, versionsActivity.getFilePath(), false);
    }
}
