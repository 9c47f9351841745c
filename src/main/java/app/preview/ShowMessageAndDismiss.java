/*
 * Runnable that shows the string resource messageRes as a custom toast through the activity
 * context, then dismisses the given dialog.
 */
package app.preview;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;

import app.BaseActivity;
import app.CustomToast;

public final class ShowMessageAndDismiss implements Runnable {
    public final BaseActivity context;
    public final int messageRes;
    public final AlertDialog dialog;

    public ShowMessageAndDismiss(final BaseActivity context, final int messageRes,
                                 final AlertDialog dialog) {
        this.context = context;
        this.messageRes = messageRes;
        this.dialog = dialog;
    }


    @Override
    public final void run() {
        final Context context = this.context;
        final int messageRes = this.messageRes;
        final AppCompatDialog dialog = this.dialog;
        // The toast comes first, so the message appears before the dialog closes; an exception in
        // makeToast would leave the dialog open.
        CustomToast.makeToast(context, context.getString(messageRes)).show();
        dialog.dismiss();
    }
}
