package app.collaboration;

import android.content.DialogInterface;
import android.view.View;

import com.melterio.collaboration.CollaborationActivity;

/**
 * Dialog click listener that discards the newly added invitees.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final CollaborationActivity activity;

    public ConfirmClickListener(CollaborationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int val) {
        CollaborationActivity activity = this.activity;
        SharingFragment sharing = activity.sharingFragment;
        // Clearing invitees counts as a change, so Save is enabled even if both adapters were
        // already empty.
        sharing.setSaveEnabled(true);
        sharing.sharedWithAdapter.removeInvitees();
        sharing.newlyAddedAdapter.removeInvitees();
        // The newly added section is hidden because nothing is left in it. The menu is rebuilt
        // last.
        sharing.newlyAddedList.setVisibility(View.GONE);
        sharing.newlyAddedText.setVisibility(View.GONE);
        activity.invalidateOptionsMenu();
    }
}
