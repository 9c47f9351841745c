/*
 * Shows a fixed "Upgrade failed" toast; UpgradeRunnable posts it through AppExecutors.post when
 * the upgrade throws.
 */
package app.login.flow;

import com.melterio.login.UpgradeActivity;

import app.CustomToast;

public final class UpgradeFailedRunnable implements Runnable {

	public final UpgradeActivity.UpgradeStep.Task listener;

	public UpgradeFailedRunnable(UpgradeActivity.UpgradeStep.Task listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		CustomToast.makeToast(this.listener.activity, "Upgrade failed").show();
	}
}
