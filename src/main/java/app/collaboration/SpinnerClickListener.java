/*
 * Forwards a click to the activity's phone number dialog, passing the spinner, the hint text and
 * the spinner's selected position. The position is read at click time, so the dialog gets the
 * latest selection rather than the one at construction.
 */
package app.collaboration;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.melterio.collaboration.EditCollaboratorActivity;

public final class SpinnerClickListener implements View.OnClickListener {

        public final EditCollaboratorActivity activity;
        public final Spinner spinner;
        public final TextView hintText;

        public SpinnerClickListener(EditCollaboratorActivity activity, Spinner spinner, TextView hintText) {
            this.activity = activity;
            this.spinner = spinner;
            this.hintText = hintText;
        }

        @Override
        public final void onClick(View view) {
            EditCollaboratorActivity activity = this.activity;
            Spinner spinner = this.spinner;
            TextView hintText = this.hintText;
            activity.showPhoneNumberDialog(spinner, hintText, spinner.getSelectedItemPosition());
        }
}
