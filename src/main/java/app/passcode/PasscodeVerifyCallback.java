/*
 * Applies the Boolean from PasscodeVerifyTask on the passcode screen. A match completes the login
 * with the intent the task may have filled. A mismatch shows a plain mismatch message when setup
 * is allowed; otherwise it spends one attempt, saves the remaining count, and ends the activity
 * with result code 2 when none are left. After a mismatch that does not finish the activity, the
 * input and progress view are reset for another try.
 */
package app.passcode;

import android.content.Intent;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeActivity;

import java.util.Objects;

import app.async.AsyncHelper;
public final class PasscodeVerifyCallback implements AsyncHelper.ResultCallback {
    public final PasscodeActivity.LoginState owner;
    public final Intent intent;

    public PasscodeVerifyCallback(PasscodeActivity.LoginState loginState, Intent intent2) {
        owner = loginState;
        intent = intent2;
    }

    @Override
    public final void onResult(Object obj) {
        PasscodeActivity.LoginState loginState = owner;
        Objects.requireNonNull(loginState);
        // obj is expected to be the Boolean produced by PasscodeVerifyTask; the cast throws on any
        // other type.
        if ((Boolean) obj) {
            loginState.onAuthenticated(intent);
        } else {
            if (loginState.setupAllowed) {
                loginState.activity.failureText.setText(R.string.passcodeDoesNotMatch);
                loginState.activity.failureText.setTextColor(loginState.activity.errorColor);
            } else {
                loginState.attemptsLeft--;
                // With 1 attempt left, a wrong code drops the count to 0 and the activity finishes
                // with code 2 before that count is saved.
                if (loginState.attemptsLeft <= 0) {
                    loginState.activity.setResult(2);
                    loginState.activity.finish();
                    return;
                }
                loginState.activity.preferences.edit().putString("_______________", loginState.activity.encodeAttempts(loginState.attemptsLeft)).apply();
                // Highlight the message once only a few attempts remain
                if (loginState.attemptsLeft < 5) {
                    loginState.activity.failureText.setTextColor(loginState.activity.errorColor);
                }
                // The count shown is the decremented one; for example, 7 becomes 6 and the message
                // is formatted with 6.
                loginState.activity.failureText.setText(loginState.activity.getString(R.string.passcodeAttemptsLeft, loginState.attemptsLeft));
            }
            PasscodeActivity.resetPasscodeInput(loginState.activity);
            PasscodeActivity.setProgressVisible(loginState.activity, false);
        }
    }
}
