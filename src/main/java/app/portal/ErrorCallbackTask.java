/*
 * Runnable that, when run, passes a stored exception's message, not the exception itself, to a
 * listener's onFailure.
 */
package app.portal;

public final class ErrorCallbackTask implements Runnable {
    public final NetworkClient.ResultListener listener;
    public final Exception error;

    public ErrorCallbackTask(NetworkClient.ResultListener listener, Exception error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        listener.onFailure(error.getMessage());
    }
}
