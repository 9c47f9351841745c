/*
 * Final step of a multi-file upload. Shows a toast saying the upload has started, dismisses the
 * progress dialog and finishes the mode's activity.
 */
package app.actions;

import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import app.CustomToast;

public final class UploadDoneRunnable implements Runnable {

	public final SelectFolderActivity.MultiUploadMode context;
	public final AlertDialog dialog;

	@Override
	public final void run() {
		final AppCompatDialog d = dialog;
		CustomToast.makeToastFromResource(context.activity, R.string.uploadWasStartedMessage).show();
		d.dismiss();
		context.activity.finish();
	}

	public UploadDoneRunnable(SelectFolderActivity.MultiUploadMode context, AlertDialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}
}
