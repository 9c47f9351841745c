/*
 * Runs an action on the main executor when a dialog closes, but only if a shared flag was set.
 */
package app;

import android.content.DialogInterface;

import app.concurrent.AppExecutors;
public final class RunOnDismissListener implements DialogInterface.OnDismissListener {
    /**
     * A one-element array lets the creator flip the flag after construction; only index 0 is read,
     * at dismiss time.
     */
    public final boolean[] shouldRun;
    public final Runnable action;

    public RunOnDismissListener(boolean[] shouldRun, Runnable action) {
        this.shouldRun = shouldRun;
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        boolean[] shouldRun = this.shouldRun;
        Runnable action = this.action;

        if (shouldRun[0]) {
            AppExecutors.main.execute(action);
        }
    }
}
