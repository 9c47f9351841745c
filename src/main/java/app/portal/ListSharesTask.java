/*
 * Runnable that asks the portal API for the shares of one resource. It builds an XML listShares
 * command with the escaped href and the session cookie, then leaves sending, parsing with
 * JsonObjectReader and delivery to sendWithCallback.
 */
package app.portal;

import app.util.ShareUtils;

public final class ListSharesTask implements Runnable {
    public final String href;
    public final NetworkClient.ResponseCallback callback;

    public ListSharesTask(String href, NetworkClient.ResponseCallback callback) {
        this.href = href;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final NetworkClient.ResponseCallback callback = this.callback;
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        request.setBody("<obj><att id=\"type\"><val>user-defined</val></att><att id=\"name\"><val>listShares</val></att><att id=\"param\"><val>" + ShareUtils.escapeXml(href) + "</val></att></obj>");
        // Blocks the running thread for the ready wait and the network call, so run this task off
        // the UI thread.
        NetworkClient.sendWithCallback(request, JsonObjectReader.INSTANCE, callback);
    }
}
