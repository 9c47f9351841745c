/*
 * Closes the upgrade activity with a fade; overridePendingTransition is called right after
 * finish() so the fade replaces the default exit animation.
 */
package app.login.flow;

import com.melterio.login.UpgradeActivity;

public final class FinishUpgradeRunnable implements Runnable {

	public final UpgradeActivity.UpgradeStep.Task listener;

	public FinishUpgradeRunnable(UpgradeActivity.UpgradeStep.Task listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.finish();
		listener.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
