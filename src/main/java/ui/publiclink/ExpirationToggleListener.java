/*
 * Reacts to the expiration switch. It enables or dims the date controls, then sets or clears the
 * link's expiration and asks the activity to save. Turning it on reads the date back from the
 * expiration label, so the label must hold text in the pattern of the shared format.
 */
package ui.publiclink;

import android.view.View;
import android.widget.CompoundButton;

import com.melterio.networks.android.R;
import com.melterio.publicLink.EditPublicLinkActivity;

import app.NoOpRunnable;
import app.log.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class ExpirationToggleListener
        implements CompoundButton.OnCheckedChangeListener {
    public final EditPublicLinkActivity activity;
    public final View                   dateView;
    public final View                   otherView;
    public final SimpleDateFormat       format;

    public ExpirationToggleListener(EditPublicLinkActivity activity, View dateView, View otherView, SimpleDateFormat format) {
        this.activity = activity;
        this.dateView = dateView;
        this.otherView = otherView;
        this.format = format;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // When off, the date view can't open the picker.
        dateView.setEnabled(isChecked);
        // 0.6 alpha dims the label while expiration is off; otherView follows the same rule on the
        // next line.
        activity.expirationDateText.setAlpha(isChecked ? 1.0F : 0.6F);
        otherView.setAlpha(!isChecked ? 0.6F : 1.0F);
        if (isChecked) {
            try {
                // A label such as one written earlier by format.format parses back to a Date at
                // midnight of that day.
                activity.linkSettings.expiration = format.parse(activity.expirationDateText.getText().toString());
            } catch (ParseException e) {
                // On a parse failure the previous expiration stays in place and an error dialog is
                // shown, but the save below still runs.
                LogUtil.log("EditPublicLinkActivity", "error can't change expiration date: " + e);
                activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_expiration_date_public_link,
                                         R.string.error_message_action_button, NoOpRunnable.INSTANCE);
            }
        } else {
            // Switching off removes the expiration entirely instead of keeping the last date.
            activity.linkSettings.expiration = null;
        }
        activity.saveChangesIfEditing();
    }
}
