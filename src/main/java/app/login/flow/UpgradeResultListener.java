package app.login.flow;

import com.melterio.login.UpgradeActivity;

import app.result.ActivityResult;
import app.result.ResultCallback;

public final class UpgradeResultListener implements ResultCallback {

	public final UpgradeActivity activity;

	public UpgradeResultListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(Object output) {
		ActivityResult result = (ActivityResult) output;
		activity.step.onResult(result.resultCode, result.data);
	}
}
