/*
 * Shows the toast confirming that deleted files are now shown or hidden; BrowserActionHandler
 * passes it to the list reload that the deleted-items toggle starts.
 */
package app.browser.actions;

import app.CustomToast;

import com.melterio.networks.android.R;

public final class ToggleDeletedToast implements Runnable {
    public final BrowserActionHandler handler;
    public final boolean show;

    public ToggleDeletedToast(BrowserActionHandler handler, boolean show) {
        this.handler = handler;
        this.show = show;
    }

    @Override
    public final void run() {
        BrowserActionHandler handler = this.handler;
        boolean show = this.show;
        CustomToast.makeToastFromResource(handler.activity, show ? R.string.deletedFilesShown : R.string.deletedFilesHidden).show();
    }
}
