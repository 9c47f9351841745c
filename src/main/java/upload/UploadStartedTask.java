/*
 * Runs once uploads have been started. It dismisses the dialog, shows a confirmation toast and
 * closes the activity.
 */
package upload;

import app.CustomToast;

import com.melterio.networks.android.R;
import com.melterio.upload.ExternalUploadActivity;

import androidx.appcompat.app.AlertDialog;
public final class UploadStartedTask implements Runnable {
    public final AlertDialog dialog;
    public final ExternalUploadActivity activity;

    @Override
    public final void run() {
        ExternalUploadActivity externalUploadActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        // The dialog is dismissed before finish, so it is no longer attached to the window of an
        // activity that is being destroyed.
        alertDialog.dismiss();
        CustomToast.makeToast(externalUploadActivity, externalUploadActivity.getString(R.string.uploadWasStartedMessage)).show();
        externalUploadActivity.finish();
    }

    public UploadStartedTask(ExternalUploadActivity externalUploadActivity, AlertDialog alertDialog) {
        this.activity = externalUploadActivity;
        this.dialog = alertDialog;
    }
}
