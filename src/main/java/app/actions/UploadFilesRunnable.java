/*
 * Builds one upload item for each chosen content URI and hands them all to UploadQueue. For each
 * item, the name and size come from the mode's getFileInfo, and the target path comes from the
 * current folder of the activity's navigation controller. The data stream is opened through the
 * content resolver. The first URI that cannot be opened aborts the whole batch.
 */
package app.actions;

import android.net.Uri;
import android.util.Pair;

import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import androidx.appcompat.app.AlertDialog;
import app.NoOpRunnable;
import app.concurrent.AppExecutors;
import app.portal.NetworkClient;
import app.browser.nav.FolderNavItem;
import app.log.LogUtil;
import app.upload.UploadQueue;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class UploadFilesRunnable implements Runnable {

	public final SelectFolderActivity.MultiUploadMode context;
	public final Uri[] uris;
	public final AlertDialog dialog;

	@Override
	public final void run() {
		final SelectFolderActivity.MultiUploadMode context = this.context;
		final Uri[] uris = this.uris;
		final AlertDialog dialog = this.dialog;
		final NetworkClient.StreamInfo[] items = new NetworkClient.StreamInfo[uris.length];
		int count = 0;
		for (Uri uri : uris) {
			try {
				final Pair pair = context.getFileInfo(uri);
				// The path joins the current folder and the file name: folder "/docs" and name
				// "a.txt" give "/docs/a.txt".
				final String path = ((FolderNavItem) context.activity.controller).path + "/" + pair.first;
				final InputStream stream = context.activity.getContentResolver().openInputStream(uri);
				final long size = (Long) pair.second;
				// count only grows when an item is built, so the array fills in URI order.
				items[count++] = new NetworkClient.StreamInfo(path, stream, size);
			} catch (FileNotFoundException e) {
				LogUtil.log(SelectFolderActivity.TAG, "error on upload multiple files execute: " + e);
				// Nothing is queued then: the progress dialog gives way to the error on the UI thread.
				dialog.dismiss();
				AppExecutors.post(() -> context.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_upload_files,
						R.string.error_message_action_button, NoOpRunnable.INSTANCE));
				return;
			}
		}
		// Once all are queued, UploadDoneRunnable shows a toast, dismisses the dialog and finishes
		// the activity.
		UploadQueue.startUploads(context.activity, items, new UploadDoneRunnable(context, dialog));
	}

	public UploadFilesRunnable(SelectFolderActivity.MultiUploadMode context, Uri[] uris, AlertDialog dialog) {
		this.context = context;
		this.uris = uris;
		this.dialog = dialog;
	}
}
