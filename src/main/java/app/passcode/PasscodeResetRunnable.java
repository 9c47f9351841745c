/*
 * Resets login throttling in one preferences edit: the attempts entry is rewritten with an encoded
 * count of 10, and the lockout flag that BiometricAuthCallback sets is cleared.
 */
package app.passcode;

import com.melterio.settings.passcode.PasscodeActivity;

public final class PasscodeResetRunnable implements Runnable {
    public final PasscodeActivity.LoginState owner;

    public PasscodeResetRunnable(PasscodeActivity.LoginState loginState) {
        owner = loginState;
    }

    @Override
    public final void run() {
        owner.activity.preferences.edit().putString("_______________", owner.activity.encodeAttempts(10)).putBoolean("______________________------", false).apply();
    }
}
