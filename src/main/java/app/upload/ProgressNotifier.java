/*
 * Listener action that reports an upload's progress to one listener, keyed by the item's href;
 * UploadQueue.notifyListeners applies it to each registered listener.
 */
package app.upload;

public final class ProgressNotifier implements LocalFileStore.ListenerAction {
    public final UploadTask task;
        public final int progress;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        UploadTask task = this.task;
        int progress = this.progress;
        listener.onProgress(task.item.href, progress);
    }

    public ProgressNotifier(UploadTask task, int progress) {
        this.task = task;
        this.progress = progress;
    }
}
