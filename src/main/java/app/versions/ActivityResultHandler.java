package app.versions;

import android.app.Activity;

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
        // On success the picker's data is passed back as result 3 and the
        // activity finishes; otherwise it stays open.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            versionsActivity.setResult(3, activityResult.getData());
            versionsActivity.finish();
        }
    }
}
