/*
 * Maps the result code of a launched activity to an action. RESULT_OK stores a
 * SnapshotLoadRunnable and code 2 a WebDavNavigationTask as the activity's pendingAction. Code 3
 * starts a copy or move at once, and any other code does nothing.
 */
package app.actions;

import android.app.Activity;

import com.melterio.browser.activities.FileBrowserActivity;

import androidx.activity.result.ActivityResult;
import app.ActivityResultConsumer;

public final class VersionsResultListener implements ActivityResultConsumer {
    public final FileBrowserActivity activity;

    public VersionsResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void consume(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.pendingAction = new SnapshotLoadRunnable(activity, result.getData());
        } else if (result.getResultCode() == 2) {
            activity.pendingAction = new WebDavNavigationTask(activity, result.getData());
        } else if (result.getResultCode() == 3) {
            activity.startCopyOrMove(result.getData());
        }
    }
}
