/*
 * Bridges a dialog button to EditPublicLinkActivity.saveLink, ignoring the dialog and the button
 * index it receives.
 */
package ui.publiclink;

import android.content.DialogInterface;

import com.melterio.publicLink.EditPublicLinkActivity;

/**
 * Any button given this listener calls saveLink with true.
 */
public final class PublicLinkConfirmListener
        implements DialogInterface.OnClickListener {
    public final EditPublicLinkActivity activity;

    public PublicLinkConfirmListener(EditPublicLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.saveLink(true);
    }
}
