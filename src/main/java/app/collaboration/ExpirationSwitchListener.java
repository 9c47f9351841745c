/*
 * Reacts to the expiration switch. The label dims to 60% opacity when the switch is off, and the
 * date button is enabled only while it is on. Turning it on opens the date picker at once through
 * the button's click handler. Turning it off hides the date text and drops "expiration" from the
 * collaborator JSON.
 */
package app.collaboration;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melterio.collaboration.EditCollaboratorActivity;

public final class ExpirationSwitchListener implements CompoundButton.OnCheckedChangeListener {

        public final EditCollaboratorActivity activity;
        public final TextView expirationLabel;
        public final View expirationButton;
        public final TextView expirationDateText;

        public ExpirationSwitchListener(EditCollaboratorActivity activity, TextView expirationLabel, View expirationButton, TextView expirationDateText) {
            this.activity = activity;
            this.expirationLabel = expirationLabel;
            this.expirationButton = expirationButton;
            this.expirationDateText = expirationDateText;
        }

        @Override
        public final void onCheckedChanged(CompoundButton sw, boolean enabled) {
            EditCollaboratorActivity activity = this.activity;
            TextView expirationLabel = this.expirationLabel;
            View expirationButton = this.expirationButton;
            TextView expirationDateText = this.expirationDateText;
            expirationLabel.setAlpha(enabled ? 1.0f : 0.6f);
            expirationButton.setEnabled(enabled);
            if (enabled) {
                // callOnClick runs the button's listener directly, so the picker opens without a
                // second tap.
                expirationButton.callOnClick();
            } else {
                expirationDateText.setVisibility(View.GONE);
                activity.collaborator.remove("expiration");
            }
        }
}
