/*
 * Handles OK on the phone number dialog. A non-empty number is shown in the label through a
 * formatted string resource. It is also stored on the collaborator as text-message protection,
 * with the number nested under "phoneNumber". An empty input only shows a toast and changes
 * nothing.
 */
package app.collaboration;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.CustomToast;

import com.melterio.collaboration.EditCollaboratorActivity;
import com.melterio.networks.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneNumberClickListener implements DialogInterface.OnClickListener {

        public final EditCollaboratorActivity activity;
        public final EditText phoneInput;
        public final TextView phoneLabel;

        public PhoneNumberClickListener(EditCollaboratorActivity activity, EditText phoneInput, TextView phoneLabel) {
            this.activity = activity;
            this.phoneInput = phoneInput;
            this.phoneLabel = phoneLabel;
        }

        @Override
        public final void onClick(DialogInterface dlg, int val) {
            EditCollaboratorActivity activity = this.activity;
            EditText phoneInput = this.phoneInput;
            TextView phoneLabel = this.phoneLabel;
            // Any non-empty text is accepted unchanged. For input 555 the collaborator gains
            // {"protectionLevel":"textMessage","phoneNumber":{"phoneNumber":"555"}}.
            if (phoneInput.getText().length() > 0) {
                phoneLabel.setVisibility(View.VISIBLE);
                String ph = phoneInput.getText().toString();
                phoneLabel.setText(activity.getString(R.string.currentVerPhone, ph));
                try {
                    activity.collaborator
                            .put("protectionLevel", "textMessage")
                            .put("phoneNumber", new JSONObject().put("phoneNumber", ph));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else
                CustomToast.makeToast(activity,"Phone number must not be empty").show();
        }
}
