/*
 * Opens the public links screen for the menu entry. The dialog closes, and the entry is turned
 * into JSON with toJson and passed as the "_" extra. If toJson throws a JSONException, nothing
 * launches: the error is logged under the ActionMenuDialog tag and a confirm dialog whose button
 * does nothing is shown instead.
 */
package actionmenu;

import android.content.Intent;
import android.view.View;

import com.melterio.networks.android.R;
import com.melterio.publicLink.PublicLinksActivity;

import org.json.JSONException;

import app.NoOpRunnable;
import app.text.StringHelper;

public final class PublicLinksListener implements View.OnClickListener
{
    public final ActionMenuDialog dialog;

    public PublicLinksListener(final ActionMenuDialog dialog)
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
            Intent intent = new Intent(this.dialog.activity, PublicLinksActivity.class).putExtra("_", json);
            this.dialog.activity.startActivity(intent);
        }
        catch (JSONException e)
        {
            StringHelper.logJsonError("error on file's public list details. \n", e, "ActionMenuDialog");
            this.dialog.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_edit_public_link, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
        }
    }
}
