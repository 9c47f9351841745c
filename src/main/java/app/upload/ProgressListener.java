/*
 * Listener action carrying a stream and a progress value; applying it calls onProgress with the
 * stream's name in the href argument and that value.
 */
package app.upload;

import app.portal.NetworkClient;
public final class ProgressListener implements LocalFileStore.ListenerAction {
    public final NetworkClient.StreamInfo stream;
        public final int progress;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        NetworkClient.StreamInfo stream = this.stream;
        int progress = this.progress;
        listener.onProgress(stream.name, progress);
    }

    public ProgressListener(NetworkClient.StreamInfo stream, int progress) {
        this.stream = stream;
        this.progress = progress;
    }
}
