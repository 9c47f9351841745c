/*
 * Receives the restore request's outcome. On success, the returned string and command go to
 * followTask together with this callback and a RestoreFinisher. On error, the base callback's
 * progress dialog is closed and the exception's message is toasted.
 */
package app.versions;

import android.util.Pair;

import app.BaseActivity;
import app.CustomToast;
import app.portal.NetworkClient;
import com.melterio.previousVersions.VersionsActivity;

public class RestoreTaskCallback extends NetworkClient.ProgressCallback<Pair<String, NetworkClient.UserCommand>> {
    public final VersionsActivity activity;

    public RestoreTaskCallback(VersionDetailsDialog dialog, BaseActivity activity, int progressMessage, VersionsActivity versionsActivity) {
        super(activity, progressMessage);
        this.activity = versionsActivity;
    }

    @Override
    public void onSuccess(Pair<String, NetworkClient.UserCommand> pair) {
        VersionsActivity versionsActivity = activity;
        versionsActivity.followTask(pair.first, pair.second, this, new RestoreFinisher(versionsActivity));
    }

    @Override
    public void onError(Exception exception) {
        progressDialog.dismiss();
        CustomToast.makeToast(activity, exception.getLocalizedMessage()).show();
    }
}
