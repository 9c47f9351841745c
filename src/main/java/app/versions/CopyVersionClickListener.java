/*
 * Copies a stored version to another folder. On click it builds a FileEntry for the version's full
 * URL and passes it, as a one-element JSON array, to the folder picker. The activity's launcher
 * receives the picker's result. The entry takes its folder flag and cloud folder info from the
 * activity's own file.
 */
package app.versions;

import android.content.Intent;
import android.view.View;

import app.files.model.FileEntry;

import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import androidx.appcompat.app.AppCompatDialog;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import app.versions.VersionsAdapter.ExistingVersionItem;

public final class CopyVersionClickListener implements View.OnClickListener {
    public final VersionDetailsDialog dialog;
    public final ExistingVersionItem item;
    public final VersionsActivity activity;

    public CopyVersionClickListener(VersionDetailsDialog dialog, ExistingVersionItem item, VersionsActivity activity) {
        this.dialog = dialog;
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppCompatDialog versionDialog = this.dialog;
        ExistingVersionItem existingVersionItem = this.item;
        VersionsActivity versionsActivity = this.activity;
        Objects.requireNonNull(versionDialog);
        try {
            FileEntry fileEntry = new FileEntry();
            String str = existingVersionItem.fullUrl;
            fileEntry.href = str;
            // The name is the text after the last '/' (char 47). For "a/b/v2.txt", lastIndexOf
            // gives 3, so the name is "v2.txt". With no '/', the index is -1 and the whole URL
            // becomes the name.
            fileEntry.name = str.substring(str.lastIndexOf(47) + 1);
            fileEntry.folder = versionsActivity.fileInfo.folder;
            fileEntry.cloudFolderInfo = versionsActivity.fileInfo.cloudFolderInfo;
            Intent putExtra = new Intent(versionsActivity, SelectFolderActivity.class).putExtra("___", R.string.copy).putExtra("_", 1).putExtra("__", new JSONArray().put(fileEntry.toJson()).toString());
            // The dialog is dismissed before launching, and the picker's result comes back through
            // launcher.
            versionDialog.dismiss();
            versionsActivity.launcher.launch(putExtra, null);
        } catch (JSONException e) {
            // toJson runs before dismiss, so a JSON failure is rethrown unchecked while the dialog
            // is still open, and no picker starts.
            throw new RuntimeException(e);
        }
    }
}
