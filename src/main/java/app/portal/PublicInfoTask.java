/*
 * Fetches public portal info for the given key without a session cookie and parses it with
 * PublicInfoParser.
 */
package app.portal;

import static app.portal.NetworkClient.host;
import static app.portal.NetworkClient.sendWithCallback;

import app.portal.NetworkClient.ApiRequest;
import app.portal.NetworkClient.ResponseCallback;

public final class PublicInfoTask implements Runnable
{
    private final String key;
    private final ResponseCallback callback;

    public PublicInfoTask(String key, ResponseCallback callback)
    {
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // host is a static NetworkClient field. It is set before the request is built and stays
        // set after run returns, for all code that reads it.
        host = key;
        ApiRequest request = new ApiRequest("ServicesPortal/public/publicInfo?format=jsonext");
        sendWithCallback(request, PublicInfoParser.INSTANCE, callback);
    }
}
