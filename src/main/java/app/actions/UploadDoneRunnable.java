package app.actions;

import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import app.dialogs.AlertDialog2;
import app.dialogs.UploadDialog;
import app.CustomToast;

/**
 * Runs once uploads are queued: shows a toast, dismisses the upload dialog, then finishes the
 * activity.
 */
public final class UploadDoneRunnable implements Runnable {

	public final SelectFolderActivity.UploadContext context;
	public final AlertDialog2 dialog;

	@Override
	public final void run() {
		final UploadDialog d = dialog;
		CustomToast.makeToastFromResource(context.activity, R.string.uploadWasStartedMessage).show();
		d.dismiss();
		context.activity.finish();
	}

	public UploadDoneRunnable(SelectFolderActivity.UploadContext context, AlertDialog2 dialog) {
		this.context = context;
		this.dialog = dialog;
	}
}
