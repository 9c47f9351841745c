/*
 * Finishes a successful biometric login on the executor used by BiometricAuthCallback: it shows
 * the progress view, marks every progress dot as done, then tells the login state it is
 * authenticated.
 */
package app.passcode;

import android.view.View;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeActivity;

public final class PasscodeDoneRunnable implements Runnable {
    public final BiometricAuthCallback holder;

    public PasscodeDoneRunnable(BiometricAuthCallback biometricAuthCallback) {
        holder = biometricAuthCallback;
    }

    @Override
    public final void run() {
        PasscodeActivity.setProgressVisible(holder.owner.activity, true);
        for (View view : holder.owner.activity.ensureProgressViews()) {
            view.setBackgroundResource(R.drawable.passcode_progress_done);
        }
        // null is passed because this path has no intent carrying an unwrapped key, unlike
        // PasscodeVerifyCallback, which forwards its intent.
        holder.owner.onAuthenticated(null);
    }
}
