/*
 * Click handler for one row of the public link list. It opens EditPublicLinkActivity with the file
 * entry and the clicked link, each serialized to JSON text, under the keys "__" and "___". If
 * either object fails to serialize, it logs the error and shows a blocking error dialog instead of
 * opening the editor.
 */
package ui.publiclink;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.melterio.networks.android.R;
import com.melterio.publicLink.EditPublicLinkActivity;

import app.log.LogUtil;

import org.json.JSONException;

public final class PublicLinkItemClickListener
        implements View.OnClickListener {
    public final PublicLinksAdapter adapter;
    public final PublicLink         link;

    public PublicLinkItemClickListener(PublicLinksAdapter adapter, PublicLink link) {
        this.adapter = adapter;
        this.link = link;
    }

    @Override
    public void onClick(View view) {
        try {
            // The extras are snapshots taken at click time, so later changes to the in-memory
            // objects don't reach the editor.
            final Intent intent = new Intent(adapter.activity, EditPublicLinkActivity.class)
                    .putExtra("__", adapter.fileEntry.toJson().toString())
                    .putExtra("___", link.toJson().toString());
            // Only a list of exactly one link starts the editor through editLauncher; longer
            // lists use plain startActivity.
            if (adapter.links.length == 1) {
                adapter.activity.editLauncher.launch(intent);
            } else {
                adapter.activity.startActivity(intent);
            }
        } catch (JSONException exception) {
            // Reached when toJson fails for the file entry or the link; nothing has been launched
            // at this point.
            LogUtil.log("PublicLinksAdapter", "error on loading public link details. \n" + exception);
            final AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setTitle(R.string.error_message_title);
            builder.setMessage(R.string.error_message_load_public_link_details);
            builder.setPositiveButton(R.string.error_message_action_button, NoOpDialogListener.INSTANCE);
            // Not cancelable, so the dialog closes only through its single button.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
