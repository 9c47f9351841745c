package app.upload2;

import app.portal.PortalApi;

/**
 * Main-thread completion step: clears progress, then notifies listeners with the stream path.
 */
public final class UploadCompleteRunnable implements Runnable {
    public final UploadTask task;
    public final PortalApi.StreamInfo callback;

    @Override
    public final void run() {
        UploadTask task = this.task;
        PortalApi.StreamInfo callback = this.callback;
        task.item.setProgress(-1);
        UploadQueue.notifyListeners(new CompleteListener(callback));
    }

    public UploadCompleteRunnable(UploadTask task, PortalApi.StreamInfo callback) {
        this.task = task;
        this.callback = callback;
    }
}
