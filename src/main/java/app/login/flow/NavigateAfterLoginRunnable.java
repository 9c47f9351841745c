/*
 * Chooses where to go once login completes. With the enforcePasscode restriction set,
 * PasscodeActivity is launched and the login activity stays open; otherwise the file browser opens
 * at the saved browserPosition and the login activity finishes.
 */
package app.login.flow;

import android.content.Intent;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.login.LoginActivity;
import com.melterio.settings.passcode.PasscodeActivity;

public final class NavigateAfterLoginRunnable implements Runnable {

	public final LoginActivity.LoginListener listener;

	public NavigateAfterLoginRunnable(LoginActivity.LoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Bundle.getBoolean returns false when the key is absent, so no restriction means no
		// passcode.
		boolean passcodeEnabled = listener.activity.restrictions.getBoolean("enforcePasscode");

		if (passcodeEnabled) {
			Intent intent = new Intent(listener.activity, PasscodeActivity.class);
			listener.activity.passcodeLauncher.launch(intent, null);
			return;
		}
		Intent intent = new Intent(listener.activity, FileBrowserActivity.class)
				.putExtra("_", listener.activity.browserPosition);
		listener.activity.startActivity(intent);
		listener.activity.finish();
	}
}
