package upload;

import android.content.Intent;

import com.melterio.networks.android.R;
import com.melterio.upload.ExternalUploadActivity;

import result.ActivityResult;
import result.ResultCallback;

/**
 * Handles the folder picker result and enables uploading once a folder is chosen.
 */
public final class ActivityResultHandler implements ResultCallback {
    public final ExternalUploadActivity activity;

    @Override
    public final void onResult(Object result) {
        ExternalUploadActivity externalUploadActivity = this.activity;
        ActivityResult activityResult = (ActivityResult) result;
        Intent intent = activityResult.data;
        // -1 is Activity.RESULT_OK; a cancelled pick or a missing intent leaves the button state
        // unchanged.
        if (activityResult.resultCode == -1 && intent != null) {
            externalUploadActivity.setSelectedFolder(intent.getStringExtra("____"), true);
            // Restores full opacity and the theme color along with enabling the button.
            externalUploadActivity.uploadButton.setEnabled(true);
            externalUploadActivity.uploadButton.setAlpha(1.0f);
            externalUploadActivity.uploadButton.setTextColor(externalUploadActivity.getColor(externalUploadActivity.getThemeResourceId(R.attr.menuIconColor)));
        }
    }

    public ActivityResultHandler(ExternalUploadActivity externalUploadActivity) {
        this.activity = externalUploadActivity;
    }
}
