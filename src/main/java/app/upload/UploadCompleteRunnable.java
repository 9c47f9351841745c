/*
 * UploadTask.onUploadDone posts this to the main thread after it removes the holder and saves the
 * uploads JSON. Listeners hear of completion through CompleteListener only after the progress is
 * cleared.
 */
package app.upload;

import app.portal.NetworkClient;
/**
 * Main-thread completion step: clears progress, then notifies listeners with the stream path.
 */
public final class UploadCompleteRunnable implements Runnable {
    public final UploadTask task;
    public final NetworkClient.StreamInfo stream;

    @Override
    public final void run() {
        UploadTask task = this.task;
        NetworkClient.StreamInfo stream = this.stream;
        task.item.setProgress(-1);
        UploadQueue.notifyListeners(new CompleteListener(stream));
    }

    public UploadCompleteRunnable(UploadTask task, NetworkClient.StreamInfo stream) {
        this.task = task;
        this.stream = stream;
    }
}
