/*
 * Reports a failed response to its callback. run builds an Exception from message and calls
 * onError and then onComplete; after both, it logs the status code and message under
 * NetworkClient.TAG. Unlike ErrorReportTask, logging comes after the callbacks, and the response
 * is read only for its statusCode.
 */
package app.portal;

import static app.portal.NetworkClient.TAG;

import app.log.LogUtil;
import app.text.StringHelper;

public final class RequestFailureTask implements Runnable {
    public final NetworkClient.ResponseCallback callback;
    public final String message;
    public final NetworkClient.ApiResponse response;

    public RequestFailureTask(NetworkClient.ResponseCallback callback, String message, NetworkClient.ApiResponse response) {
        this.callback = callback;
        this.message = message;
        this.response = response;
    }

    @Override
    public void run() {
        NetworkClient.ResponseCallback callback = this.callback;
        String message = this.message;
        NetworkClient.ApiResponse response = this.response;
        callback.onError(new Exception(message));
        callback.onComplete();
        LogUtil.log(TAG, StringHelper.newBuilder("exception in handleRequest, status - ").append(response.statusCode).append(". \n").append(message).toString());
    }
}
