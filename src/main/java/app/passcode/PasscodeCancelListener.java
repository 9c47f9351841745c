/*
 * Dialog button handler that closes the passcode activity with result code 3, which differs from
 * the code 2 that PasscodeVerifyCallback sets when attempts run out.
 */
package app.passcode;

import android.content.DialogInterface;

import com.melterio.settings.passcode.PasscodeActivity;

public final class PasscodeCancelListener implements DialogInterface.OnClickListener
{
    public final PasscodeActivity activity;

    public PasscodeCancelListener(PasscodeActivity passcodeActivity) {
        activity = passcodeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The result must be set before finish so it is delivered with the closing activity.
        activity.setResult(3);
        activity.finish();
    }
}
