/*
 * Runnable that refreshes the drawer header of the activity held by a SessionUpdateListener; it
 * reads that listener's activity field when it runs, not when it is built.
 */
package app.actions;

import com.melterio.browser.activities.FileBrowserActivity;

public final class ActivityRefreshTask implements Runnable {

    public final com.melterio.browser.activities.SessionUpdateListener sessionCallback;

    public ActivityRefreshTask(com.melterio.browser.activities.SessionUpdateListener sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    @Override
    public final void run() {
        sessionCallback.activity.updateDrawerHeader();
    }
}
