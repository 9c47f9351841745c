/*
 * Closes the owning activity whenever its dialog is dismissed, by a button, back press or a
 * dismiss call.
 */
package app;

import android.content.DialogInterface;

public final class ExitOnDismissListener implements DialogInterface.OnDismissListener {
    public final BaseActivity activity;

    public ExitOnDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
