/*
 * Tells each UploadQueue listener that the upload of this task's item failed, passing the item's
 * href.
 */
package app.upload;

public final class ErrorNotifier implements LocalFileStore.ListenerAction {
    public final UploadTask upload;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        listener.onError(this.upload.item.href);
    }

    public ErrorNotifier(UploadTask upload) {
        this.upload = upload;
    }
}
