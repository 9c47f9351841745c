/*
 * Reusable singleton Runnable that, when run, hands ActivitySaveTask's shared instance to the main
 * executor.
 */
package app.upload;

import app.concurrent.AppExecutors;
public final class ActivitySaveScheduler implements Runnable {
    public static final ActivitySaveScheduler instance = new ActivitySaveScheduler();

    @Override
    public final void run() {
        AppExecutors.main.execute(ActivitySaveTask.instance);
    }
}
