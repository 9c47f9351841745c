/*
 * Closes the collaborator editing screen when the dialog button is pressed, returning an OK result
 * that carries the activity's position and inviteSent values.
 */
package app.collaboration;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.melterio.collaboration.EditCollaboratorActivity;

public final class RemoveCollaboratorListener implements DialogInterface.OnClickListener {

        public final EditCollaboratorActivity activity;

        public RemoveCollaboratorListener(EditCollaboratorActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dlg, int val) {
            EditCollaboratorActivity activity = this.activity;
            // The result must be set before finish for the launching screen to receive it.
            activity.setResult(
                    Activity.RESULT_OK,
                    new Intent()
                            .putExtra("__", activity.position)
                            .putExtra("___", activity.inviteSent)
            );
            activity.finish();
        }
}
