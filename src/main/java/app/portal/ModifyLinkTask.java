/*
 * Enables or disables an existing public link by posting, with the session cookie, an update XML
 * built from the link's JSON and the enabled flag. NullResponseParser turns any response into a
 * null result for the callback.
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

public final class ModifyLinkTask implements Runnable
{
    private final PublicLink session;
    private final boolean enabled;
    private final ResponseCallback callback;

    public ModifyLinkTask(PublicLink session, boolean enabled, ResponseCallback callback)
    {
        this.session = session;
        this.enabled = enabled;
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
            request.setBody(ShareUtils.buildShareUpdateXml(session.toJson(), enabled));
            sendWithCallback(request, NullResponseParser.INSTANCE, callback);
        }
        catch (JSONException e)
        {
            // A JSONException is only logged here: run returns normally, sendWithCallback is never
            // reached and this task makes no call to the callback.
            LogUtil.log(TAG, StringHelper.newBuilder("exception in modifyLinkRequest. \n")
                    .append(e.getMessage()).toString());
        }
    }
}
