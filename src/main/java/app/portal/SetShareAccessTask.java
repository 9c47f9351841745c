package app.portal;

import app.util.ShareUtils;

public final class SetShareAccessTask implements Runnable {
    public final String resourceUid;
    public final String email;
    public final NetworkClient.ResponseCallback callback;

    public SetShareAccessTask(String resourceUid, String email, NetworkClient.ResponseCallback callback) {
        this.resourceUid = resourceUid;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public void run() {
        String resourceUid = this.resourceUid;
        String email = this.email;
        NetworkClient.ResponseCallback callback = this.callback;

        // Uses the same ShareUtils builder as the external branch of PreVerifyShareTask, with
        // resourceUid passed in the url position.
        String body = ShareUtils.buildPreVerifySingleShareXml(resourceUid, email);

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        request.setBody(body);
        // The callback receives the response parsed as a JSON object.
        NetworkClient.sendWithCallback(request, JsonObjectParser.INSTANCE, callback);
    }
}
