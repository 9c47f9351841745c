/*
 * Opens the collaboration screen for the action menu's entry. The dialog closes first. The entry
 * is then turned into JSON with toJson and passed as the "_" extra.
 */
package actionmenu;

import android.content.Intent;
import android.view.View;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.networks.android.R;

import org.json.JSONException;

import app.NoOpRunnable;
import app.text.StringHelper;

public final class CollaborateListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public CollaborateListener(final ActionMenuDialog dialog)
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
            Intent intent = new Intent(this.dialog.activity, CollaborationActivity.class).putExtra("_", json);
            this.dialog.activity.startActivity(intent);
        }
        catch (JSONException e)
        {
            // Reached only when toJson throws. Nothing is launched, and the user sees a confirm
            // dialog whose button does nothing.
            StringHelper.logJsonError("error on file's collaboration details. \n", e, "ActionMenuDialog");
            this.dialog.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_edit_collaborator, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
        }
    }
}
