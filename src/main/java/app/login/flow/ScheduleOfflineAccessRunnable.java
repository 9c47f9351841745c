/*
 * Runnable that calls scheduleOfflineAccess on the LoginActivity it was built with, on whatever
 * thread runs it.
 */
package app.login.flow;

import com.melterio.login.LoginActivity;

public final class ScheduleOfflineAccessRunnable implements Runnable {

    public final LoginActivity activity;

    public ScheduleOfflineAccessRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.scheduleOfflineAccess();
    }
}
