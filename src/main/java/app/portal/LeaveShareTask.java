/*
 * Asks the portal to leave the shares on one or more resources in a single call. run builds an XML
 * user-defined command named leaveShare whose parameter list holds each resource's href. It then
 * posts the command with the session cookie and the XML content type, and hands the response to
 * RawResponseParser and the stored callback.
 */
package app.portal;

import app.files.model.FileEntry;

public final class LeaveShareTask implements Runnable {
    public final FileEntry[] resources;
    public final NetworkClient.ResponseCallback callback;

    public LeaveShareTask(FileEntry[] resources, NetworkClient.ResponseCallback callback) {
        this.resources = resources;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileEntry[] resources = this.resources;
        NetworkClient.ResponseCallback callback = this.callback;

        StringBuilder sb = new StringBuilder();
        sb.append("<obj>");
        sb.append("<att id=\"type\"><val>user-defined</val></att>");
        sb.append("<att id=\"name\">");
        sb.append("<val>leaveShare</val>");
        sb.append("</att>");
        sb.append("<att id=\"param\">");
        sb.append("<list>");
        // One val element is written per resource, in array order; an empty array still sends the
        // command, with an empty list.
        for (FileEntry r : resources) {
            sb.append("<val>");
            sb.append(escapeXml(r.href));
            sb.append("</val>");
        }
        sb.append("</list>").append("</att>").append("</obj>");
        String body = sb.toString();

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        request.setBody(body);

        NetworkClient.sendWithCallback(request, RawResponseParser.INSTANCE, callback);
    }

    /**
     * Entity-escapes &, <, > and both quote characters, so an href such as "a&b" is sent as
     * "a&amp;b"; a null href returns null.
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
