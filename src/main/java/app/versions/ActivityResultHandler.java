package app.versions;

import com.melterio.previousVersions.VersionsActivity;

import result.ActivityResult;
import result.ResultCallback;

import java.util.Objects;

public final class ActivityResultHandler implements ResultCallback {
    public final VersionsActivity activity;

    public ActivityResultHandler(VersionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object result) {
        VersionsActivity versionsActivity = activity;
        ActivityResult activityResult = (ActivityResult) result;
        Objects.requireNonNull(versionsActivity);
        // -1 is RESULT_OK. On success the picker's data is passed back as result 3 and the
        // activity finishes; otherwise it stays open.
        if (activityResult.resultCode == -1) {
            versionsActivity.setResult(3, activityResult.data);
            versionsActivity.finish();
        }
    }
}
