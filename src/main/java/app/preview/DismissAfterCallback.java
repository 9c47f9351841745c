/*
 * Runnable that hands a finished file to a FileReadyCallback and then dismisses the dialog shown
 * during the wait. The dialog closes only after onFileReady returns, so an exception thrown there
 * leaves it open.
 */
package app.preview;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AlertDialog;
import java.io.File;

public final class DismissAfterCallback implements Runnable {
    public final FileOpener.FileReadyCallback callback;
    public final File file;
    public final AlertDialog dialog;

    public DismissAfterCallback(final FileOpener.FileReadyCallback callback,
                                final File file, final AlertDialog dialog) {
        this.callback = callback;
        this.file = file;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        final FileOpener.FileReadyCallback callback = this.callback;
        final File file = this.file;
        final AppCompatDialog dialog = this.dialog;
        callback.onFileReady(file);
        dialog.dismiss();
    }
}
