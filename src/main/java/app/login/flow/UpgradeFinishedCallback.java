/*
 * Handles the upgrade screen's result: clears upgradeRequired, sets loginViewShown only when the
 * screen returned RESULT_OK, then restarts the login flow with initLoginFlow.
 */
package app.login.flow;

import android.app.Activity;

import com.melterio.login.LoginActivity;

import app.ActivityResultConsumer;
import androidx.activity.result.ActivityResult;
public final class UpgradeFinishedCallback implements ActivityResultConsumer {

	public final LoginActivity activity;

	public UpgradeFinishedCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void consume(ActivityResult result) {
		activity.upgradeRequired = false;
		activity.loginViewShown = result.getResultCode() == Activity.RESULT_OK;
		activity.initLoginFlow();
	}
}
