/*
 * Progress callback for a delete request. On success it runs the optional onSuccess, then passes
 * the returned task id and command to followTask with a DeleteItemsTask as the follow-up. On error
 * it closes the progress dialog and shows a delete-failed toast.
 */
package app;

import android.util.Pair;

import com.melterio.networks.android.R;

import app.files.model.FileEntry;
import app.portal.NetworkClient;
public class DeleteCallback
        extends NetworkClient.ProgressCallback<Pair<String, NetworkClient.UserCommand>> {

    public final Runnable onSuccess;
    public final BaseActivity activity;
    public final int count;
    public final FileEntry[] items;
    public final Runnable onFailure;

    /**
     * activity and context are passed separately; context and layoutResource go to the superclass,
     * which owns progressDialog.
     */
    public DeleteCallback(BaseActivity activity, BaseActivity context, int layoutResource, Runnable executeOnComplete, int count, FileEntry[] items, Runnable onFailure) {
        super(context, layoutResource);
        this.activity = activity;
        this.onSuccess = executeOnComplete;
        this.count = count;
        this.items = items;
        this.onFailure = onFailure;
    }

    @Override
    public void onSuccess(Pair<String, NetworkClient.UserCommand> pair) {
        // onSuccess may be null, and the task is followed either way.
        if (onSuccess != null)
            onSuccess.run();
        activity.followTask(pair.first, pair.second, this, new DeleteItemsTask(this, pair, count, items, onFailure));
    }

    @Override
    public void onError(Exception e) {
        progressDialog.dismiss();
        CustomToast.makeToastFromResource(activity, R.string.deleteFailedTitle).show();
    }
}
