/*
 * Sends a user command built from a key, a value and an array of pairs. NetworkClient.UserCommand
 * holds them, ShareUtils.buildActionResourcesXml turns the command into the XML body, and an
 * UnquotingPairParser bound to the same command parses the response before it reaches the progress
 * callback.
 */
package app.portal;

import android.util.Pair;

import org.json.JSONException;

import app.util.ShareUtils;

public final class PairUpdateTask implements Runnable {
    public final String key;
    public final String value;
    public final Pair[] pairs;
    public final NetworkClient.ProgressCallback callback;

    public PairUpdateTask(String key, String value, Pair[] pairs, NetworkClient.ProgressCallback callback) {
        this.key = key;
        this.value = value;
        this.pairs = pairs;
        this.callback = callback;
    }

    @Override
    public void run() {
        String key = this.key;
        String value = this.value;
        Pair[] pairs = this.pairs;
        NetworkClient.ProgressCallback callback = this.callback;
        try {
            NetworkClient.UserCommand userCommand = new NetworkClient.UserCommand(key, value, pairs);
            NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
            request.addSessionCookie();
            request.setXmlContentType();
            request.method = 1;
            request.setBody(ShareUtils.buildActionResourcesXml(userCommand));
            NetworkClient.sendWithCallback(request, new UnquotingPairParser(userCommand), callback);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
