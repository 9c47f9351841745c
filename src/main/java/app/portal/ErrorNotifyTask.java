/*
 * When run, passes the stored exception's message to the handler's onError; that message can be
 * null if the exception carries none.
 */
package app.portal;

public final class ErrorNotifyTask implements Runnable {
    public final Exception error;
    public final NetworkClient.ApiHandler callback;

    public ErrorNotifyTask(NetworkClient.ApiHandler callback, Exception error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        NetworkClient.ApiHandler callback = this.callback;
        String message = error.getMessage();
        callback.onError(message);
    }
}
