/*
 * Opens the versions screen for the menu entry through the activity's file picker launcher rather
 * than startActivity. The entry's JSON goes in the "_" extra and the current folder path goes in
 * "_____".
 */
package actionmenu;

import android.content.Intent;
import android.view.View;

import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import org.json.JSONException;

import app.NoOpRunnable;
import app.text.StringHelper;

public final class VersionsListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public VersionsListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        this.dialog.dismiss();

        try
        {
            String json = this.dialog.entry.toJson().toString();
            String path = this.dialog.activity.controller.getCurrentPath();
            Intent intent = new Intent(this.dialog.activity, VersionsActivity.class).putExtra("_", json).putExtra("_____", path);
            this.dialog.activity.filePickerLauncher.launch(intent, null);
        }
        catch (JSONException e)
        {
            // Reached when toJson throws. No screen launches, and a confirm dialog whose action
            // does nothing is shown instead.
            StringHelper.logJsonError("error on file's versions details. \n", e, "ActionMenuDialog");
            this.dialog.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_file_versions_details, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
        }
    }
}
