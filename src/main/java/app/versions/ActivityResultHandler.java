package app.versions;

import com.melterio.previousVersions.VersionsActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import java.util.Objects;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final VersionsActivity activity;

    public ActivityResultHandler(VersionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        VersionsActivity versionsActivity = activity;
        Objects.requireNonNull(versionsActivity);
        // -1 is RESULT_OK. On success the picker's data is passed back as result 3 and the
        // activity finishes; otherwise it stays open.
        if (activityResult.getResultCode() == -1) {
            versionsActivity.setResult(3, activityResult.getData());
            versionsActivity.finish();
        }
    }
}
