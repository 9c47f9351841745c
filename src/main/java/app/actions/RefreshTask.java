/*
 * AsyncHelper task that refreshes the drawer header of the given activity when it runs.
 */
package app.actions;

import com.melterio.browser.activities.FileBrowserActivity;

import app.async.AsyncHelper;

public final class RefreshTask implements AsyncHelper.Task {

    public final FileBrowserActivity activity;

    public RefreshTask(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateDrawerHeader();
    }
}
