/*
 * Turns a copied byte count into a whole percentage for one upload. It stores the percentage on
 * the upload task's item and notifies the UploadQueue listeners with a ProgressListener event.
 */
package app.portal;

import app.portal.NetworkClient.EmptyCallback;
import app.portal.NetworkClient.StreamInfo;
import app.upload.ProgressListener;
import app.upload.UploadQueue;

final class UploadProgressTask implements Runnable
{
    private final StreamInfo upload;
    private final int bytesCopied;
    private final EmptyCallback listener;

    UploadProgressTask(EmptyCallback listener, int bytesCopied, StreamInfo upload)
    {
        this.listener = listener;
        this.bytesCopied = bytesCopied;
        this.upload = upload;
    }

    @Override
    public void run()
    {
        // The listener must be an app.upload.UploadTask, otherwise this cast throws
        // ClassCastException.
        app.upload.UploadTask uploadTask = (app.upload.UploadTask)listener;
        // percentage of the stream copied so far
        int progress = (int)((double)bytesCopied / upload.size * 100.0);
        // Example: 512 of 2048 bytes gives 25. The cast truncates, so 2047 of 2048 gives 99. A
        // size of 0 gives Integer.MAX_VALUE, or 0 when nothing has been copied.
        uploadTask.item.setProgress(progress);
        UploadQueue.notifyListeners(new ProgressListener(uploadTask.info, progress));
    }
}
