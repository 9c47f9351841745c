/*
 * Applies one connectivity change to the activity: it logs the change, stores the flag on the
 * activity, then calls the activity's change hook.
 */
package app;

import app.log.LogUtil;

/**
 * Applies a network availability change to the activity.
 */
public final class ConnectionStateRunnable implements Runnable {

    public final BaseActivity activity;
    public final boolean connected;

    public ConnectionStateRunnable(BaseActivity activity, boolean connected) {
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public void run() {
        BaseActivity activity = this.activity;
        boolean connected = this.connected;

        LogUtil.log(BaseActivity.TAG, connected ? "connected" : "disconnected");

        // The flag is set before the hook runs, so anything the hook reads from networkAvailable
        // already holds the new value.
        activity.networkAvailable = connected;
        activity.onConnectivityChanged(connected);
    }
}
