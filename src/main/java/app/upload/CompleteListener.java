package app.upload;

import app.portal.NetworkClient;
/**
 * Reports completion to a listener by stream path.
 */
public final class CompleteListener implements LocalFileStore.ListenerAction {
    public final NetworkClient.StreamInfo callback;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        listener.onComplete(this.callback.name);
    }

    public CompleteListener(NetworkClient.StreamInfo callback) {
        this.callback = callback;
    }
}
