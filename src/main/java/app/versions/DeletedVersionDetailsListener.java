/*
 * Opens the details sheet for a deleted version, showing only its relative timestamp and the View
 * files action. Editor, Open in, Send copy, Restore and Copy are hidden here, since the
 * stored-version sheet is where they are wired.
 */
package app.versions;

import android.view.View;
import android.widget.TextView;

import com.melterio.networks.android.R;

import java.util.Objects;

import app.versions.VersionsAdapter.DeletedVersionItem;

public final class DeletedVersionDetailsListener implements View.OnClickListener {
    public final DeletedVersionItem item;

    public DeletedVersionDetailsListener(VersionsAdapter.DeletedVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        DeletedVersionItem deletedVersionItem = item;
        Objects.requireNonNull(deletedVersionItem);
        // A new dialog is built on each click, and its constructor already fills in the file name
        // and icon.
        VersionDetailsDialog versionDetailsDialog = new VersionDetailsDialog(deletedVersionItem.activity);
        versionDetailsDialog.findViewById(R.id.versionEditor).setVisibility(View.GONE);
        TextView timeStampView = versionDetailsDialog.findViewById(R.id.versionTimeStamp);
        timeStampView.setText(deletedVersionItem.timeStamp);
        versionDetailsDialog.findViewById(R.id.versionOpenIn).setVisibility(View.GONE);
        versionDetailsDialog.findViewById(R.id.versionSendCopy).setVisibility(View.GONE);
        versionDetailsDialog.findViewById(R.id.versionRestore).setVisibility(View.GONE);
        versionDetailsDialog.findViewById(R.id.versionCopy).setVisibility(View.GONE);
        // View files does the same as tapping the row: returnSelection hands the version back and
        // closes the activity.
        versionDetailsDialog.findViewById(R.id.versionViewFiles).setOnClickListener(new ViewFilesClickListener(deletedVersionItem));
        versionDetailsDialog.show();
    }
}
