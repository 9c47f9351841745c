/*
 * Builds a create-share request for a public link and sends it on whatever thread runs this task.
 * The XML body comes from the link's JSON, and the session cookie is attached. The response goes
 * through FileInfoParser to the callback via sendWithCallback.
 */
package app.portal;

import static app.portal.NetworkClient.TAG;
import static app.portal.NetworkClient.sendWithCallback;

import org.json.JSONException;

import app.log.LogUtil;
import app.portal.NetworkClient.ApiRequest;
import app.portal.NetworkClient.ResponseCallback;
import app.text.StringHelper;
import app.util.ShareUtils;
import ui.publiclink.PublicLink;

public final class CreateLinkTask implements Runnable
{
    private final PublicLink session;
    private final ResponseCallback callback;

    public CreateLinkTask(PublicLink session, ResponseCallback callback)
    {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            ApiRequest request = new ApiRequest("ServicesPortal/api?format=jsonext");
            request.addSessionCookie();
            request.setXmlContentType();
            request.method = 1;
            request.setBody(ShareUtils.buildCreateShareXml(session.toJson()));

            sendWithCallback(request, FileInfoParser.INSTANCE, callback);
        }
        catch (JSONException e)
        {
            LogUtil.log(TAG, StringHelper.newBuilder("exception in createLinkRequest. \n")
                    .append(e.getMessage()).toString());
            // Wrapping the exception in a RuntimeException makes run end abnormally after logging,
            // so the callback gets nothing on this path.
            throw new RuntimeException(e);
        }
    }
}
