/*
 * Ends the activity that owns the sharing fragment when the dialog button this listener is
 * attached to is pressed.
 */
package app.collaboration;

import android.content.DialogInterface;

/**
 * Dialog click listener that finishes the collaboration activity.
 */
public final class FinishActivityListener implements DialogInterface.OnClickListener {

    public final SharingFragment panel;

    public FinishActivityListener(SharingFragment panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(DialogInterface dlg, int val) {
        panel.activity.finish();
    }
}
