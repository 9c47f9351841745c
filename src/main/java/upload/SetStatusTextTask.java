/*
 * Runnable that replaces the activity's status text with the string it was built with. It changes
 * a view, and Android requires that to happen on the UI thread, so it has to run there.
 */
package upload;

import com.melterio.upload.ExternalUploadActivity;

public final class SetStatusTextTask implements Runnable {
    public final ExternalUploadActivity activity;
    public final String text;

    @Override
    public final void run() {
        ExternalUploadActivity externalUploadActivity = this.activity;
        externalUploadActivity.statusText.setText(this.text);
    }

    public SetStatusTextTask(ExternalUploadActivity externalUploadActivity, String text) {
        this.activity = externalUploadActivity;
        this.text = text;
    }
}
