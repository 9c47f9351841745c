/*
 * Wraps a caller-supplied JSON param in a resend command, converts it to XML with
 * ShareUtils.jsonObjectToXml, and posts it to the api endpoint with the session cookie; the
 * callback gets the reply through RawResponseParser.
 */
package app.portal;

import app.util.ShareUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works with <b>NetworkClient</b>: sends the {@code resend} command
 * with the given parameter.
 *
 * @see #run()
 */
public final class ResendRequestTask implements Runnable {
    public final JSONObject json;
    public final NetworkClient.ResponseCallback callback;

    public ResendRequestTask(JSONObject json, NetworkClient.ResponseCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final JSONObject json = this.json;
        final NetworkClient.ResponseCallback callback = this.callback;
        try {
            /*
            * {"type":"user-defined","name":"resend","param":{...}}
            */
            JSONObject command = new JSONObject()
                    .put("type", "user-defined")
                    .put("name", "resend")
                    .put("param", json);

            // The XML body is derived from the JSON command, so the structure of json decides the
            // structure of the param element.
            String body = ShareUtils.jsonObjectToXml(command);

            NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
            request.addSessionCookie();
            request.setXmlContentType();
            request.method = 1;
            request.setBody(body);

            NetworkClient.sendWithCallback(request, RawResponseParser.INSTANCE, callback);
        } catch (JSONException ex) {
            // A JSONException from building or converting the command is rethrown unchecked, so it
            // leaves run() and the callback is never called.
            throw new RuntimeException(ex);
        }
    }
}
