package app.portal;

import app.PasscodeLock;

/**
 * Shows a message on the handler. The handler must be a PasscodeLock.ConflictHandler, or the cast
 * throws ClassCastException.
 */
public final class StatusUpdateTask implements Runnable {
    public final NetworkClient.ApiHandler callback;
    public final String message;

    public StatusUpdateTask(NetworkClient.ApiHandler callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void run() {
        NetworkClient.ApiHandler callback = this.callback;
        String message = this.message;
        ((PasscodeLock.ConflictHandler) callback).showMessage(message);
    }
}
