/*
 * Shows the alert used when the server returns an empty version array. VersionsLoader posts it
 * through AppExecutors.
 */
package app.versions;

import com.melterio.networks.android.R;

import androidx.appcompat.app.AlertDialog;
public final class NoVersionsDialogRunnable implements Runnable {
    public final VersionsLoader task;

    public NoVersionsDialogRunnable(VersionsLoader task) {
        this.task = task;
    }

    @Override
    public void run() {
        VersionsLoader versionLoaderTask = task;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(versionLoaderTask.activity);
        alertDialogBuilder.setTitle(R.string.noVersions);
        alertDialogBuilder.setMessage(R.string.noVersionsMsg);
        // OK has no handler of its own. The dismiss listener does the work, so the activity
        // finishes on any dismissal.
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        DismissFinishListener dismissFinishListener = new DismissFinishListener(versionLoaderTask);
        alertDialogBuilder.setOnDismissListener(dismissFinishListener);
        alertDialogBuilder.show();
    }
}
