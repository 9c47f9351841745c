/*
 * Forwards each activity result's code and data to the upgrade activity's step; activity.step is
 * read when the result arrives, so whichever step is current at that moment receives it.
 */
package app.login.flow;

import com.melterio.login.UpgradeActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
public final class UpgradeResultListener implements ActivityResultCallback<ActivityResult> {

	public final UpgradeActivity activity;

	public UpgradeResultListener(UpgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onActivityResult(ActivityResult result) {
		activity.step.onResult(result.getResultCode(), result.getData());
	}
}
