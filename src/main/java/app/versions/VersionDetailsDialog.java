/*
 * Bottom sheet shared by both details listeners. It inflates the previous-versions menu and fills
 * its header with the activity's file name and icon; each caller then sets or hides the action
 * rows.
 */
package app.versions;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.files.model.FileEntry;

import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
public class VersionDetailsDialog extends BottomSheetDialog {
    public VersionDetailsDialog(VersionsActivity activity) {
        super(activity);
        // The content view serves only as the parent for layout params. Passing false for
        // attachToRoot keeps the sheet's view out of the activity.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.bottom_menu_previous_versions, viewGroup, false));
        FileEntry fileEntry = activity.fileInfo;
        ((TextView) findViewById(R.id.versionFileName)).setText(fileEntry.name);
        ((ImageView) findViewById(R.id.versionFileIcon)).setImageResource(fileEntry.getIconResId());
    }
}
