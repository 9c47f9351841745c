package app.upload;

import app.portal.NetworkClient;
/**
 * Forwards progress to a listener keyed by stream path rather than item href.
 */
public final class ProgressListener implements LocalFileStore.ListenerAction {
    public final NetworkClient.StreamInfo callback;
        public final int progress;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        NetworkClient.StreamInfo callback = this.callback;
        int progress = this.progress;
        listener.onProgress(callback.name, progress);
    }

    public ProgressListener(NetworkClient.StreamInfo callback, int progress) {
        this.callback = callback;
        this.progress = progress;
    }
}
