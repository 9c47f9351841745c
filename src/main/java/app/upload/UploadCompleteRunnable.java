package app.upload;

import app.portal.NetworkClient;
/**
 * Main-thread completion step: clears progress, then notifies listeners with the stream path.
 */
public final class UploadCompleteRunnable implements Runnable {
    public final UploadTask task;
    public final NetworkClient.StreamInfo callback;

    @Override
    public final void run() {
        UploadTask task = this.task;
        NetworkClient.StreamInfo callback = this.callback;
        task.item.setProgress(-1);
        UploadQueue.notifyListeners(new CompleteListener(callback));
    }

    public UploadCompleteRunnable(UploadTask task, NetworkClient.StreamInfo callback) {
        this.task = task;
        this.callback = callback;
    }
}
