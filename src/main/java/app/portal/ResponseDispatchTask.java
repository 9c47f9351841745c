/*
 * Runnable that delivers an already parsed result to a ResponseCallback. onSuccess gets the value,
 * and an exception thrown from it is logged and passed to onError.
 */
package app.portal;

import app.log.LogUtil;
import app.text.StringHelper;

public final class ResponseDispatchTask implements Runnable {
    public final NetworkClient.ResponseCallback callback;
    public final Object result;

    public ResponseDispatchTask(NetworkClient.ResponseCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
            final NetworkClient.ResponseCallback callback = this.callback;
            final Object value = result;

            try {
                callback.onSuccess(value);
            } catch (Exception e) {
                LogUtil.log(NetworkClient.TAG, StringHelper.newBuilder("exception in handleRequest after middleware. \n").append(e.getMessage()).toString());
                callback.onError(e);
            }
            // Runs after onSuccess returns or after onError has handled the failure, so clean-up
            // placed here sees both outcomes.
            callback.onComplete();

    }
}
