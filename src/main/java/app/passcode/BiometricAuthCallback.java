package app.passcode;

import com.melterio.settings.passcode.PasscodeActivity;

import app.biometric.AuthResult;
import app.biometric.BiometricCallback;
import app.log.LogUtil;

import async.AppExecutors;

/**
 * Routes biometric outcomes to the login state.
 */
public class BiometricAuthCallback extends BiometricCallback {
    public final PasscodeActivity.LoginState owner;

    public BiometricAuthCallback(PasscodeActivity.LoginState loginState) {
        owner = loginState;
    }

    @Override
    public void onAuthError(int errorCode, CharSequence errString) {
        LogUtil.log(PasscodeActivity.previewClassName, "Biometric Error");
        // Only error code 7 is persisted. PasscodeResetRunnable clears this flag again.
        if (errorCode == 7) {
            owner.activity.preferences.edit().putBoolean("______________________------", true).apply();
        }
    }

    @Override
    public void onAuthFailed() {
        LogUtil.log(PasscodeActivity.previewClassName, "Biometric Failed");
    }

    @Override
    public void onAuthSucceeded(AuthResult result) {
        LogUtil.log(PasscodeActivity.previewClassName, "Biometric Success");
        // PasscodeDoneRunnable changes views, so it is posted to the main thread.
        AppExecutors.runOnMainThread(new PasscodeDoneRunnable(this));
    }
}
