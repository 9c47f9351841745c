/*
 * Any dismissal of the no-versions dialog, whether by OK or otherwise, finishes the loader's
 * activity, so an empty list is never left on screen.
 */
package app.versions;

import android.content.DialogInterface;

public final class DismissFinishListener implements DialogInterface.OnDismissListener {
    public final VersionsLoader task;

    public DismissFinishListener(VersionsLoader versionLoaderTask) {
        this.task = versionLoaderTask;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        task.activity.finish();
    }
}
