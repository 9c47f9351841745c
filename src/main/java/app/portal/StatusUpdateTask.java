/*
 * When run, delivers a fixed message to a handler.
 */
package app.portal;

/**
 * Shows a message on the handler.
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
        // The message goes through onError, the same method ErrorNotifyTask uses for exception
        // messages.
        callback.onError(message);
    }
}
