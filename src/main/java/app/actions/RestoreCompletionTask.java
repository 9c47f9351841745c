/*
 * Runs after deleted items are restored: reads filesProcessed from the command's JSON and posts a
 * toast with that count through ShowRestoreMessageTask.
 */
package app.actions;

import android.util.Pair;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.json.JSONException;

import app.NoOpRunnable;
import app.concurrent.AppExecutors;
import app.portal.NetworkClient;
import app.text.StringHelper;

public final class RestoreCompletionTask implements Runnable {
    public final FileBrowserActivity.RestoreCallback listener;
    public final Pair result;

    public RestoreCompletionTask(FileBrowserActivity.RestoreCallback restoreCallback, Pair result) {
        listener = restoreCallback;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            int filesProcessed = ((NetworkClient.UserCommand) result.second).json.getInt("filesProcessed");
            // The count is used as it is, even when it is zero; for example, 0 gives the plural
            // string with 0.
            String msg = listener.activity.getString(R.string.restoreMultipleItems, filesProcessed);
            AppExecutors.post(new ShowRestoreMessageTask(listener, msg));
        } catch (JSONException e) {
            StringHelper.logJsonError("error can't restore the deleted items: ", e, "FileBrowserActivity");
            // A missing or non-numeric filesProcessed is logged and shows the restore error dialog
            // directly, without posting.
            listener.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_restore_file, R.string.error_message_action_button, NoOpRunnable.INSTANCE);
        }
    }
}
