/*
 * Runs the data upgrade. If no passcode is known and a salt file exists, it launches
 * PasscodeActivity with the salt and stops. Otherwise it migrates files, settings and database in
 * that order, marks the upgrade done and finishes with RESULT_OK; any exception instead shows a
 * failure toast, resets app data and finishes with RESULT_CANCELED.
 */
package app.login.flow;

import android.app.Activity;
import android.content.Intent;

import com.melterio.login.UpgradeActivity;
import com.melterio.settings.passcode.PasscodeActivity;

import java.io.File;
import java.io.FileInputStream;

import app.concurrent.AppExecutors;
import app.log.LogUtil;
import app.text.StringHelper;

public final class UpgradeRunnable implements Runnable {

	public final UpgradeActivity.UpgradeStep.Task listener;

	public UpgradeRunnable(UpgradeActivity.UpgradeStep.Task listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Taken before any work so finishAfterDelay can count from the start of the upgrade.
		long start = System.currentTimeMillis();
		try {
			File saltFile = new File(listener.activity.getFilesDir(), "sec/salt.bin");
			if (listener.passcode == null && saltFile.exists()) {
				LogUtil.log(UpgradeActivity.TAG, "old version has passcode");
				// The salt array is sized to the file's length in bytes.
				byte[] salt = new byte[(int) saltFile.length()];
				try (FileInputStream input = new FileInputStream(saltFile)) {
					input.read(salt);
					Intent intent = new Intent(listener.activity, PasscodeActivity.class)
							.putExtra("__", salt);
					listener.activity.intentLauncher.launch(intent, null);
				}
				return;
			}
			listener.migrateFiles();
			listener.migrateSettings();
			listener.migrateDatabase();
			// Written only after all three migrations succeed; an exception in any of them skips
			// it.
			listener.prefs.edit().putBoolean("__________________________", true).apply();
			listener.activity.setResult(Activity.RESULT_OK);
			listener.hideProgress();
			listener.finishAfterDelay(start);
		} catch (Exception e) {
			AppExecutors.post(new UpgradeFailedRunnable(listener));
			LogUtil.log(UpgradeActivity.TAG, StringHelper.newBuilder("error ").append(e.getMessage()).toString());
			listener.activity.resetAppData();
			listener.activity.setResult(Activity.RESULT_CANCELED);
			listener.hideProgress();
			listener.finishAfterDelay(start);
		}
	}
}
