/*
 * Posts the body that ShareUtils.buildPreVerifySingleShareXml builds from href and email, the same
 * builder the external branch of PreVerifyShareTask uses. The request carries the session cookie
 * and the XML content type, and the callback receives the reply parsed as a JSONObject. Only email
 * and callback are copied to locals; href is read from the field.
 */
package app.portal;

import app.util.ShareUtils;

public final class SetShareAccessTask implements Runnable {
    public final String href;
    public final String email;
    public final NetworkClient.ResponseCallback callback;

    public SetShareAccessTask(String href, String email, NetworkClient.ResponseCallback callback) {
        this.href = href;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public void run() {
        String email = this.email;
        NetworkClient.ResponseCallback callback = this.callback;

        // Uses the same ShareUtils builder as the external branch of PreVerifyShareTask, with
        // href passed in the url position.
        String body = ShareUtils.buildPreVerifySingleShareXml(href, email);

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        request.setBody(body);
        NetworkClient.sendWithCallback(request, JsonObjectParser.INSTANCE, callback);
    }
}
