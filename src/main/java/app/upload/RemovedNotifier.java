package app.upload;

/**
 * Tells a listener that the transfer of path was removed.
 */
public final class RemovedNotifier implements LocalFileStore.ListenerAction {
    public final String path;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        listener.onRemoved(this.path);
    }

    public RemovedNotifier(String path) {
        this.path = path;
    }
}
