package app.upload2;

import app.portal.PortalApi;

/**
 * Reports completion to a listener by stream path.
 */
public final class CompleteListener implements LocalFileStore.ListenerAction {
    public final PortalApi.StreamInfo callback;

    @Override
    public final void apply(UploadQueue.UploadListener listener) {
        listener.onComplete(this.callback.path);
    }

    public CompleteListener(PortalApi.StreamInfo callback) {
        this.callback = callback;
    }
}
