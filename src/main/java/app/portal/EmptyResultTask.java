package app.portal;

import NetworkClient.ResponseCallback;
import NetworkClient.SessionExpiredException;

/**
 * Fails the callback with SessionExpiredException without sending any request.
 */
final class EmptyResultTask implements Runnable
{
    private final ResponseCallback callback;

    EmptyResultTask(ResponseCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.onError(new SessionExpiredException());
    }
}
