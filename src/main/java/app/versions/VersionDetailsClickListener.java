/*
 * Opens the details sheet for a stored version and wires its actions to a FileEntry built from the
 * version's URL and timestamp. Open in, Send copy and Copy are always offered. Restore appears
 * only when the server marked the version restorable.
 */
package app.versions;

import android.view.View;
import android.widget.TextView;

import app.files.model.FileEntry;

import com.melterio.networks.android.R;

import app.versions.VersionsAdapter.ExistingVersionItem;

public final class VersionDetailsClickListener implements View.OnClickListener {
    public final ExistingVersionItem item;

    public VersionDetailsClickListener(ExistingVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        ExistingVersionItem existingVersionItem = item;
        VersionDetailsDialog dialog = new VersionDetailsDialog(existingVersionItem.activity);
        ((TextView) dialog.findViewById(R.id.versionEditor)).setText(existingVersionItem.modifier);
        ((TextView) dialog.findViewById(R.id.versionTimeStamp)).setText(existingVersionItem.displayTime);
        // View files applies only to deleted versions, so it is hidden for stored
        // versions.
        dialog.findViewById(R.id.versionViewFiles).setVisibility(View.GONE);

        // Only href and last-modified are set on this entry, so name, folder and cloud info keep
        // FileEntry's defaults. Copy builds its own fuller entry instead.
        FileEntry entry = new FileEntry();
        entry.href = existingVersionItem.fullUrl;
        entry.setLastModified(existingVersionItem.timestamp);

        dialog.findViewById(R.id.versionOpenIn).setOnClickListener(new OpenInClickListener(existingVersionItem.activity, entry));
        dialog.findViewById(R.id.versionSendCopy).setOnClickListener(new SendCopyClickListener(existingVersionItem.activity, entry));

        View versionRestore = dialog.findViewById(R.id.versionRestore);
        // A version that cannot be restored loses the button entirely instead of showing a
        // disabled one.
        if (existingVersionItem.restorable) {
            versionRestore.setOnClickListener(new RestoreClickListener(dialog, entry, existingVersionItem.activity));
        } else {
            versionRestore.setVisibility(View.GONE);
        }

        View versionCopy = dialog.findViewById(R.id.versionCopy);
        // Copy is given the item rather than the entry, because it needs fullUrl to derive a file
        // name.
        versionCopy.setOnClickListener(new CopyVersionClickListener(dialog, existingVersionItem, existingVersionItem.activity));
        dialog.show();
    }
}
