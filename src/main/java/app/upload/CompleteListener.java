/*
 * Listener action built by UploadCompleteRunnable; UploadQueue.notifyListeners applies it to each
 * registered listener in turn.
 */
package app.upload;

import app.portal.NetworkClient;
/**
 * Reports completion to a listener by stream path.
 */
public final class CompleteListener implements LocalFileStore.ListenerAction {
    public final NetworkClient.StreamInfo stream;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        // Passes the stream's name, not an item href.
        listener.onComplete(this.stream.name);
    }

    public CompleteListener(NetworkClient.StreamInfo stream) {
        this.stream = stream;
    }
}
