/*
 * Receives biometric prompt outcomes for a passcode login. Errors and failures are only logged,
 * except that a lockout error also sets a flag in the activity's preferences. A success posts a
 * PasscodeDoneRunnable through AppExecutors so the login state completes.
 */
package app.passcode;

import com.melterio.settings.passcode.PasscodeActivity;


import androidx.biometric.BiometricPrompt;
import app.log.LogUtil;

import app.concurrent.AppExecutors;
public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final PasscodeActivity.LoginState owner;

    public BiometricAuthCallback(PasscodeActivity.LoginState loginState) {
        owner = loginState;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        LogUtil.log(PasscodeActivity.TAG, "Biometric Error");
        // Only the lockout code writes the flag; every other error code, including a user cancel,
        // leaves preferences unchanged.
        if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
            owner.activity.preferences.edit().putBoolean("______________________------", true).apply();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        LogUtil.log(PasscodeActivity.TAG, "Biometric Failed");
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        LogUtil.log(PasscodeActivity.TAG, "Biometric Success");
        // The UI work is handed to AppExecutors.post rather than run here, and this callback is
        // passed along so the runnable can reach owner.
        AppExecutors.post(new PasscodeDoneRunnable(this));
    }
}
