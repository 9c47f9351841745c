package app.actions;

import com.melterio.browser.activities.FileBrowserActivity;

public final class ActivityRefreshTask implements Runnable {

    public final FileBrowserActivity.SessionUpdateListener sessionCallback;

    public ActivityRefreshTask(FileBrowserActivity.SessionUpdateListener sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    /**
     * Refreshes the drawer header of the activity held by the session listener.
     */
    @Override
    public final void run() {
        sessionCallback.activity.updateDrawerHeader();
    }
}
