/*
 * Handles the SSO screen's result: a result other than RESULT_OK, or one without data, is ignored;
 * otherwise the activation code from the result's extra is registered for the device.
 */
package app.login.flow;

import android.app.Activity;
import android.content.Intent;

import com.melterio.login.LoginActivity;

import app.concurrent.AppExecutors;
import app.ActivityResultConsumer;
import app.portal.AttachDeviceTask;
import androidx.activity.result.ActivityResult;
public final class SsoResultCallback implements ActivityResultConsumer {

	public final LoginActivity activity;

	public SsoResultCallback(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void consume(ActivityResult result) {
		Intent data = result.getData();
		if (result.getResultCode() != Activity.RESULT_OK || data == null) {
			return;
		}
		String activationCode = data.getStringExtra("_");
		activity.setLoadingVisible(true);
		RegisterCallback callback = new RegisterCallback(activity, activity);
		// The work runs off the UI thread on AppExecutors.main, while the login activity shows its
		// loading state and gets the outcome through RegisterCallback.
		AppExecutors.main.execute(new AttachDeviceTask(null, null, activationCode, callback));
	}
}
