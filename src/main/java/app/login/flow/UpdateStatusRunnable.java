/*
 * Shows upgrade progress by setting the activity's message view to "updating " followed by the
 * file name, for example "updating notes.db" for a file named notes.db.
 */
package app.login.flow;

import com.melterio.login.UpgradeActivity;

import java.io.File;

import app.text.StringHelper;

public final class UpdateStatusRunnable implements Runnable {

	public final UpgradeActivity.UpgradeStep.Task listener;
	public final File file;

	public UpdateStatusRunnable(UpgradeActivity.UpgradeStep.Task listener, File file) {
		this.listener = listener;
		this.file = file;
	}

	@Override
	public final void run() {
		String status = StringHelper.newBuilder("updating ").append(this.file.getName()).toString();
		this.listener.activity.messageView.setText(status);
	}
}
