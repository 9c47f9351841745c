/*
 * Reports a request failure. run logs the exception message under NetworkClient.TAG, passes the
 * exception to the callback's onError and only then calls onComplete, so callers always see the
 * error before completion.
 */
package app.portal;

import app.log.LogUtil;
import app.text.StringHelper;

public final class ErrorReportTask implements Runnable {
    public final Exception error;
    public final NetworkClient.ResponseCallback callback;

    public ErrorReportTask(Exception error, NetworkClient.ResponseCallback callback) {
        this.error = error;
        this.callback = callback;
    }

    @Override
    public void run() {
        Exception error = this.error;
        NetworkClient.ResponseCallback callback = this.callback;
        LogUtil.log(NetworkClient.TAG, StringHelper.newBuilder("general exception in handleRequest. \n").append(error.getMessage()).toString());
        callback.onError(error);
        callback.onComplete();
    }
}
