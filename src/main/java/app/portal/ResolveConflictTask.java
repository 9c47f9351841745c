/*
 * Sends a conflict resolution for one UserCommand. The command is serialised by
 * ShareUtils.buildActionResourcesXml and posted with the session cookie, a method code and the XML
 * content type. An UnquotingParser bound to the same command handles the response before it
 * reaches the callback.
 */
package app.portal;

import static app.portal.NetworkClient.TAG;

import org.json.JSONException;

import app.log.LogUtil;
import app.text.StringHelper;
import app.util.ShareUtils;

public final class ResolveConflictTask implements Runnable {
    public final NetworkClient.UserCommand conflict;
    public final NetworkClient.ProgressCallback callback;

    public ResolveConflictTask(NetworkClient.UserCommand conflict, NetworkClient.ProgressCallback callback) {
        this.conflict = conflict;
        this.callback = callback;
    }

    @Override
    public void run() {
        NetworkClient.UserCommand conflict = this.conflict;
        NetworkClient.ResponseCallback callback = this.callback;
        try {
            String body = ShareUtils.buildActionResourcesXml(conflict);

            NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
            request.addSessionCookie();
            request.method = 1;
            request.setXmlContentType();
            request.setBody(body);

            NetworkClient.sendWithCallback(request, new UnquotingParser(conflict), callback);
        } catch (JSONException e) {
            LogUtil.log(TAG, StringHelper.newBuilder("exception in resolveConflict. \n").append(e.getMessage()).toString());
            callback.onError(e);
        }
    }
}
