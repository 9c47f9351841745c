/*
 * Dialog button handler that reports a cancelled passphrase prompt by calling the listener's
 * onCancel, whatever button was pressed.
 */
package app;

import android.content.DialogInterface;

public final class CallbackClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity.PassphraseListener callback;

    public CallbackClickListener(BaseActivity.PassphraseListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onCancel();
    }
}
