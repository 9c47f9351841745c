/*
 * Listener action that reports an upload error to one listener, passing the stream's name as the
 * href argument of onError.
 */
package app.upload;

import app.portal.NetworkClient;
public final class ErrorListener implements LocalFileStore.ListenerAction {
    public final NetworkClient.StreamInfo stream;


    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        listener.onError(this.stream.name);
    }

    public ErrorListener(NetworkClient.StreamInfo stream) {
        this.stream = stream;
    }
}
