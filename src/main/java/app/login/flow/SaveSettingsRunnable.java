/*
 * Saves user preferences, the avatar and session preferences after login, then schedules offline
 * access.
 */
package app.login.flow;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import org.json.JSONException;

import app.NoOpRunnable;
import app.text.StringHelper;
import app.util.ShareUtils;

public final class SaveSettingsRunnable implements Runnable {

	public final LoginActivity.LoginListener listener;

	public SaveSettingsRunnable(LoginActivity.LoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			// The three saves run in order; a JSONException from one skips the rest and
			// scheduleOfflineAccess, and shows an error dialog whose action is a no-op.
			ShareUtils.saveUserPrefs(listener.activity.prefs);
			ShareUtils.saveAvatarToFile();
			ShareUtils.saveSessionPrefs(listener.activity.prefs);
		} catch (JSONException e) {
			StringHelper.logJsonError("error can't save user settings: ", e, LoginActivity.TAG);
			listener.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_save_user_settings, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
			return;
		}
		listener.activity.scheduleOfflineAccess();
	}
}
