/*
 * Makes no request: it tells the callback the session has expired and then signals completion, in
 * that order.
 */
package app.portal;

import app.portal.NetworkClient.ResponseCallback;
import app.portal.NetworkClient.SessionExpiredException;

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
        callback.onComplete();
    }
}
