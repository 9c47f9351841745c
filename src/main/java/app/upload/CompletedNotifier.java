/*
 * Listener action that tells one upload listener, through onComplete, that the upload's item href
 * has finished.
 */
package app.upload;

public final class CompletedNotifier implements LocalFileStore.ListenerAction {
    public final UploadTask upload;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        listener.onComplete(this.upload.item.href);
    }

    public CompletedNotifier(UploadTask upload) {
        this.upload = upload;
    }
}
