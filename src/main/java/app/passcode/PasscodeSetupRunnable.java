/*
 * Advances passcode setup to its confirmation step by replacing the activity's state with a
 * ConfirmState that holds the first entry, so the next entered code goes to that state.
 */
package app.passcode;

import com.melterio.settings.passcode.PasscodeActivity;

public final class PasscodeSetupRunnable implements Runnable {
    public final PasscodeActivity.SetupState owner;
    public final String password;

    public PasscodeSetupRunnable(PasscodeActivity.SetupState setupState, String passcodeText) {
        owner = setupState;
        password = passcodeText;
    }

    @Override
    public final void run() {
        owner.activity.state = owner.activity.new ConfirmState(password);
    }
}
