package app.portal;

import app.util.ShareUtils;

/**
 * Works with <b>NetworkClient</b>: sends the {@code listPublicShares} command
 * with the given parameter.
 *
 * @see #run()
 */
public final class ListPublicSharesTask implements Runnable {
    public final String href;
    public final NetworkClient.ResponseCallback callback;

    public ListPublicSharesTask(String href, NetworkClient.ResponseCallback callback) {
        this.href = href;
        this.callback = callback;
    }

    @Override
    public final void run() {
        NetworkClient.ResponseCallback callback = this.callback;
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.setXmlContentType();
        request.addSessionCookie();
        request.method = 1;
        // Only the href is XML-escaped; the rest are fixed literals, so a & or < in the href
        // cannot break the element structure.
        request.setBody("<obj >" +
                "<att id=\"type\"><val>user-defined</val></att>" +
                "<att id=\"name\"><val>listPublicShares</val></att>" +
                "<att id=\"param\"><val>" + ShareUtils.escapeXml(href) + "</val></att>" +
                "</obj>"
        );
        // The reply is parsed as an array of file info entries before it reaches the callback.
        NetworkClient.sendWithCallback(request, FileInfoArrayParser.INSTANCE, callback);
    }
}
