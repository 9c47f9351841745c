package ui.publiclink;

import android.content.Intent;
import android.view.View;

import com.melterio.networks.android.R;
import com.melterio.publicLink.EditPublicLinkActivity;

import app.log.LogUtil;

import org.json.JSONException;

/**
 * Opens the editor for one row's link, passing the file entry and link as JSON strings.
 */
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
            // Extra keys "__" and "___" must match the ones the editor reads.
            final Intent intent = new Intent(adapter.activity, EditPublicLinkActivity.class)
                    .putExtra("__", adapter.listener.toJson().toString())
                    .putExtra("___", link.toJson().toString());
            // Only a list of exactly one link starts the editor through editLinkLauncher; longer
            // lists use plain startActivity.
            if (adapter.links.length == 1) {
                adapter.activity.editLinkLauncher.a(intent, null);
            } else {
                adapter.activity.startActivity(intent);
            }
        } catch (JSONException exception) {
            // A serialization failure opens nothing; the error is logged and shown instead.
            LogUtil.log("PublicLinksAdapter", "error on loading public link details. \n" + exception);
            final h.d_2.a_2 builder = new h.d_2.a_2(adapter.activity);
            builder.f(R.string.error_message_title);
            builder.b(R.string.error_message_load_public_link_details);
            builder.e(R.string.error_message_action_button, NoOpDialogListener.INSTANCE);
            builder.a.m = false;
            builder.g();
        }
    }
}
