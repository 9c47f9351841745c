/*
 * Handles the file picker's result by uploading the picked document into the current folder. It
 * reads the display name and size from the content provider, builds a StreamInfo for the folder
 * href plus that name, and starts it as a one-item upload through UploadQueue. If the content
 * stream cannot be opened, the error is logged and an error dialog is shown instead.
 */
package app.actions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import androidx.activity.result.ActivityResult;
import java.io.FileNotFoundException;

import app.CustomToast;
import app.NoOpRunnable;
import app.browser.navigation.BaseLocation;
import app.ActivityResultConsumer;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.upload.UploadQueue;

public final class UploadResultListener implements ActivityResultConsumer {
    public final FileBrowserActivity activity;

    public UploadResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void consume(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            ContentResolver resolver = activity.getContentResolver();
            // The provider is queried for all columns, but only DISPLAY_NAME and SIZE are read,
            // from the first row, and the cursor is closed before the upload begins.
            Cursor returnCursor = resolver.query(uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            String fileName = returnCursor.getString(nameIndex);
            long fileSize = returnCursor.getLong(sizeIndex);
            returnCursor.close();

            try {
                String href = ((BaseLocation) activity.controller).location.href;
                CustomToast.makeToast(activity, activity.getString(R.string.uploadWasStartedMessage)).show();
                // The target joins the current location's href and the display name as given; for
                // example, "/docs" and "a.txt" give "/docs/a.txt".
                NetworkClient.StreamInfo streamInfo = new NetworkClient.StreamInfo(href + "/" + fileName, resolver.openInputStream(uri), fileSize);
                LogUtil.log(UploadQueue.TAG, "upload single file");
                UploadQueue.startUploads(activity, new NetworkClient.StreamInfo[]{streamInfo}, null);
            } catch (FileNotFoundException e) {
                LogUtil.log("FileBrowserActivity", "error on uploading file: " + e);
                activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_upload_file, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
            }
        } else if (data == null) {
            LogUtil.log("FileBrowserActivity", "The 'select file' intent data is null");
        }
    }
}
