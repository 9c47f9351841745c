/*
 * Opens a stored snapshot in the file browser from the extras of an intent. A JSON entry supplies
 * the snapshot type, and three string extras give the folder, path and title of the place to show.
 * Selection and search modes are turned off first. After that, one VersionLocation is shown for an
 * empty path, or one for each level of a longer path. If the JSON cannot be parsed, the error is
 * logged and an error dialog is shown, and no location is pushed.
 */
package app.actions;

import android.content.Intent;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import app.browser.navigation.VersionLocation;
import app.files.model.FileEntry;
import app.NoOpRunnable;
import app.text.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class SnapshotLoadRunnable implements Runnable {

	public final FileBrowserActivity activity;
	public final Intent intent;

	@Override
	public final void run() {
		final FileBrowserActivity activity = this.activity;
		final Intent intent = this.intent;
		final String title = intent.getStringExtra("____");
		final String folder = intent.getStringExtra("__");
		final String path = intent.getStringExtra("___");
		try {
			final String snapshotName = new FileEntry(new JSONObject(intent.getStringExtra("_"))).cloudFolderInfo.type;
			activity.setSelectionMode(false);
			activity.setSearchMode(false);
			if (path.isEmpty()) {
				activity.showFileList(new VersionLocation(activity, folder, path, title, snapshotName), false);
			} else {
				// Push a location for the root and for each folder along the path.
				final String[] parts = path.substring(1).split("/");
				// For path "/a/b", the split gives a and b, so the locations "", "/a" and "/a/b"
				// are shown in that order.
				final StringBuilder builder = new StringBuilder();
				activity.showFileList(new VersionLocation(activity, folder, "", title, snapshotName), false);
				for (String part : parts) {
					builder.append('/');
					builder.append(part);
					activity.showFileList(new VersionLocation(activity, folder, builder.toString(), title, snapshotName),
							false);
				}
			}
		} catch (JSONException e) {
			StringHelper.logJsonError("error can't get snapshot info: ", e, "FileBrowserActivity");
			activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_load_snapshot,
					R.string.error_message_action_button, NoOpRunnable.INSTANCE);
		}
	}

	public SnapshotLoadRunnable(FileBrowserActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
}
