/*
 * Shows a copy or move result as a toast on the activity, URI-decoding the text first so encoded
 * names such as "a%20b" read as "a b".
 */
package app.actions;

import android.net.Uri;

import app.CustomToast;
import com.melterio.browser.activities.FileBrowserActivity;

public final class ShowMessageTask implements Runnable {

    public final FileBrowserActivity.CopyMoveCallback listener;
    public final String message;

    public ShowMessageTask(FileBrowserActivity.CopyMoveCallback listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        CustomToast.makeToast(listener.activity, Uri.decode(message)).show();
    }
}
