/*
 * Checks one prospective share of url before it is made. run picks an XML body by the share's type
 * and posts it to the api endpoint with the session cookie and the XML content type.
 * PreVerifyShareParser then turns the response into what the callback gets.
 */
package app.portal;

import org.json.JSONObject;

import app.util.ShareUtils;

public final class PreVerifyShareTask implements Runnable {
    public final JSONObject share;
    public final String url;
    public final NetworkClient.ResponseCallback callback;

    public PreVerifyShareTask(JSONObject share, String url, NetworkClient.ResponseCallback callback) {
        this.share = share;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject share = this.share;
        String url = this.url;
        NetworkClient.ResponseCallback callback = this.callback;

        String body;
        // External shares use the ShareUtils builder, which takes only the url and the share's
        // email. Any other type, including a missing one (optString gives ""), gets the inline
        // preVerifySingleShare body with the whole share object written as the invitee
        // collaborator.
        if ("external".equals(share.optString("type"))) {
            body = ShareUtils.buildPreVerifySingleShareXml(url, share.optString("email"));
        } else {
            body = "<obj><att id=\"type\"><val>user-defined</val></att>"
                    + "<att id=\"name\"><val>preVerifySingleShare</val></att>"
                    + "<att id=\"param\"><obj class=\"PreVerifyShareParam\">"
                    + "<att id=\"url\"><val>" + escapeXml(url) + "</val></att>"
                    + ShareUtils.buildCollaboratorXml(share, "invitee")
                    + "</obj></att></obj>";
        }

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        request.setBody(body);
        // The callback receives the result of PreVerifyShareParser.
        NetworkClient.sendWithCallback(request, PreVerifyShareParser.INSTANCE, callback);
    }

    /**
     * Escapes &, <, > and both quotes; here it applies only to the url inside the inline body, so
     * "x's" becomes "x&apos;s", and a null url comes back as null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
