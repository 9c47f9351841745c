/*
 * Result callback for ExternalUploadActivity. On a successful result that carries data, it passes
 * the intent's string extra to setSelectedFolder, then enables the upload button at full opacity
 * and recolors its text.
 */
package upload;

import android.app.Activity;
import android.content.Intent;

import com.melterio.networks.android.R;
import com.melterio.upload.ExternalUploadActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final ExternalUploadActivity activity;

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        ExternalUploadActivity externalUploadActivity = this.activity;
        Intent intent = activityResult.getData();
        // A cancelled pick or a missing intent leaves the button state
        // unchanged.
        if (activityResult.getResultCode() == Activity.RESULT_OK && intent != null) {
            // If the extra is absent, setSelectedFolder receives null; the true flag is passed on
            // every handled result.
            externalUploadActivity.setSelectedFolder(intent.getStringExtra("____"), true);
            externalUploadActivity.uploadButton.setEnabled(true);
            // Full alpha and the theme's menu icon color show the button as active.
            externalUploadActivity.uploadButton.setAlpha(1.0f);
            externalUploadActivity.uploadButton.setTextColor(externalUploadActivity.getColor(externalUploadActivity.resolveThemeAttribute(R.attr.menuIconColor)));
        }
    }

    public ActivityResultHandler(ExternalUploadActivity externalUploadActivity) {
        this.activity = externalUploadActivity;
    }
}
