/*
 * Ends the owning activity once its dialog is dismissed, whether that comes from a button, a back
 * press or a dismiss call.
 */
package app;

import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final BaseActivity activity;

    public FinishOnDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
