/*
 * Loads the navigation items after login, then posts NavigateAfterLoginRunnable to the main
 * handler; an I/O or JSON failure is logged and reported through the listener's onFailure instead.
 */
package app.login.flow;

import com.melterio.login.LoginActivity;

import java.io.IOException;

import org.json.JSONException;

import app.concurrent.AppExecutors;
import app.log.LogUtil;

public final class LoginTaskRunnable implements Runnable {

	public final LoginActivity.LoginListener listener;

	public LoginTaskRunnable(LoginActivity.LoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			long start = System.currentTimeMillis();
			listener.activity.requestNavigationItems();
			// keep the login screen up for at least two seconds
			long duration = 2000 - (System.currentTimeMillis() - start);
			NavigateAfterLoginRunnable runnable = new NavigateAfterLoginRunnable(listener);
			AppExecutors.mainHandler.postDelayed(runnable, duration <= 0 ? 0 : duration);
		} catch (IOException | JSONException e) {
			LogUtil.log(LoginActivity.TAG, "error on login: " + e);
			listener.onFailure(e.toString());
		}
	}
}
