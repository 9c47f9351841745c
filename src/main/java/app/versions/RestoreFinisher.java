/*
 * Passed to followTask as the final step of a restore. It only posts RestoreSucceededRunnable
 * through AppExecutors.
 */
package app.versions;

import com.melterio.previousVersions.VersionsActivity;

import app.concurrent.AppExecutors;
public final class RestoreFinisher implements Runnable {
    public final VersionsActivity activity;

    public RestoreFinisher(VersionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppExecutors.post(new RestoreSucceededRunnable(activity));
    }
}
