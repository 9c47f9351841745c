/*
 * Runnable that shows the upload error toast on the activity. UploadFilesTask posts one for each
 * URI whose stream cannot be opened, so three failed files produce three toasts.
 */
package upload;

import app.CustomToast;

import com.melterio.networks.android.R;
import com.melterio.upload.ExternalUploadActivity;

public final class UploadErrorTask implements Runnable {
    public final ExternalUploadActivity activity;

    @Override
    public final void run() {
        ExternalUploadActivity externalUploadActivity = this.activity;
        CustomToast.makeToast(externalUploadActivity, externalUploadActivity.getString(R.string.error_message_upload_files)).show();
    }

    public UploadErrorTask(ExternalUploadActivity externalUploadActivity) {
        this.activity = externalUploadActivity;
    }
}
