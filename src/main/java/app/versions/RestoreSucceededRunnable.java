/*
 * Last step of a restore. It shows the restore-succeeded toast from the activity, then finishes
 * the versions activity.
 */
package app.versions;

import app.CustomToast;

import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

public final class RestoreSucceededRunnable implements Runnable {
    public final VersionsActivity activity;

    public RestoreSucceededRunnable(VersionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VersionsActivity versionsActivity = activity;
        CustomToast.makeToast(versionsActivity, versionsActivity.getString(R.string.restoreVersionSucceeded)).show();
        versionsActivity.finish();
    }
}
