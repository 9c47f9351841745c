package app.versions;

import com.melterio.networks.android.R;

import dialogs.AlertDialog2;

public final class NoVersionsDialogRunnable implements Runnable {
    public final VersionsLoader task;

    public NoVersionsDialogRunnable(VersionsLoader task) {
        this.task = task;
    }

    @Override
    public void run() {
        VersionsLoader versionLoaderTask = task;
        AlertDialog2.AlertDialogBuilder alertDialogBuilder = new AlertDialog2.AlertDialogBuilder(versionLoaderTask.activity);
        alertDialogBuilder.setTitle(R.string.noVersions);
        alertDialogBuilder.setMessage(R.string.noVersionsMsg);
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        DismissFinishListener dismissFinishListener = new DismissFinishListener(versionLoaderTask);
        // Any dismissal, not only OK, finishes the activity, since an empty result leaves nothing
        // to show.
        alertDialogBuilder.params.onDismissListener = dismissFinishListener;
        alertDialogBuilder.show();
    }
}
