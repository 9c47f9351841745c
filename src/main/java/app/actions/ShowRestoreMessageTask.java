/*
 * Shows a restore result as a toast on the activity held by the RestoreCallback; the text is shown
 * as given, with no URI decoding.
 */
package app.actions;

import app.CustomToast;
import com.melterio.browser.activities.FileBrowserActivity;

public final class ShowRestoreMessageTask implements Runnable {
    public final FileBrowserActivity.RestoreCallback listener;
    public final String message;

    public ShowRestoreMessageTask(FileBrowserActivity.RestoreCallback restoreCallback, String message) {
        listener = restoreCallback;
        this.message = message;
    }

    @Override
    public final void run() {
        CustomToast.makeToast(listener.activity, message).show();
    }
}
