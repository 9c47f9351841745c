/*
 * Dialog confirm handler that starts a server-side delete of the chosen entries under one parent
 * path, handing over a callback that shows progress and carries what is needed to report the
 * outcome.
 */
package app;

import android.content.DialogInterface;
import android.util.Pair;

import com.melterio.networks.android.R;

import app.files.model.FileEntry;
import app.portal.NetworkClient;
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final FileEntry[] items;
    public final String parentPath;
    public final Runnable onSuccess;
    public final int count;
    public final Runnable onFailure;

    public DeleteConfirmListener(BaseActivity activity, FileEntry[] items, String parentPath, Runnable onSuccess, int count, Runnable onFailure) {
        this.activity = activity;
        this.items = items;
        this.parentPath = parentPath;
        this.onSuccess = onSuccess;
        this.count = count;
        this.onFailure = onFailure;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The callback gets the count, the entries and both runnables so the result can be
        // reported with them; the progress text is the deleteProgress string.
        DeleteCallback callback = new DeleteCallback(activity, activity, R.string.deleteProgress, onSuccess, count, items, onFailure);
        int length = items.length;
        // Builds one pair per entry, holding its href and an empty second value, e.g. three
        // selected entries give three pairs sent with deleteResources.
        Pair[] pairs = new Pair[length];
        for (int i = 0; i < length; i++) {
            FileEntry item = items[i];
            pairs[i] = new Pair<>(item.href, "");
        }
        NetworkClient.runResourceOperation(callback, "deleteResources", parentPath, pairs);
    }
}
