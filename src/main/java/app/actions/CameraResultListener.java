package app.actions;

import android.app.Activity;

import com.melterio.browser.activities.FileBrowserActivity;

import e.a_2;

import app.log.LogResultListener;

public final class CameraResultListener implements LogResultListener {
    public final FileBrowserActivity activity;

    public CameraResultListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void consume(a_2 result) {
        // OK stores a snapshot load as pendingAction, code 2 stores WebDAV navigation, and code 3
        // starts copy or move at once. Other codes are ignored.
        if (result.a == Activity.RESULT_OK) {
            activity.pendingAction = new SnapshotLoadRunnable(activity, result.b);
        } else if (result.a == 2) {
            activity.pendingAction = new WebDavNavigationTask(activity, result.b);
        } else if (result.a == 3) {
            activity.startCopyOrMove(result.b);
        }
    }
}
