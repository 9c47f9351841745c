/*
 * Activity-result callback that closes the owning EditPublicLinkActivity as soon as the launched
 * screen returns, whatever the result code or data.
 */
package ui.publiclink;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import com.melterio.publicLink.EditPublicLinkActivity;

public final class ActivityFinishCallback
        implements ActivityResultCallback<ActivityResult> {
    public final EditPublicLinkActivity activity;

    public ActivityFinishCallback(EditPublicLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        activity.finish();
    }
}
