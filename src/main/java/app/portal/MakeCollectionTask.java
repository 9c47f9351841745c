/*
 * Sends one makeCollection command with the session cookie. run() builds an XML body whose param
 * object carries the new name and the parent path, each passed through ShareUtils.escapeXml, and
 * sends it through NetworkClient.sendWithCallback with RawResponseParser, so the callback receives
 * whatever that parser returns for the reply.
 */
package app.portal;

import app.util.ShareUtils;

/**
 * Works with <b>NetworkClient</b>:
 * Creates a new directory under the specified parent path.
 * @see #run()
 */
public final class MakeCollectionTask implements Runnable {
    public final String parentPath;
    public final String name;
    public final NetworkClient.ResponseCallback callback;

    public MakeCollectionTask(String parentPath, String name,
                              NetworkClient.ResponseCallback callback) {
        this.parentPath = parentPath;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String parentPath = this.parentPath;
        String name = this.name;
        NetworkClient.ResponseCallback callback = this.callback;
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.method = 1;
        request.setXmlContentType();
        // Only the two caller values vary. They sit inside a makeCollectionParam object with name
        // first and parentPath second, and every other element is a fixed literal.
        String value = "<obj>"
                + "<att id=\"type\"><val>user-defined</val></att>"
                + "<att id=\"name\"><val>makeCollection</val></att>"
                + "<att id=\"param\"><obj class=\"makeCollectionParam\">"
                + "<att id=\"name\"><val>" + ShareUtils.escapeXml(name) + "</val></att>"
                + "<att id=\"parentPath\"><val>" + ShareUtils.escapeXml(parentPath) + "</val></att>"
                + "</obj></att>"
                + "</obj>";
        request.setBody(value);
        NetworkClient.sendWithCallback(request, RawResponseParser.INSTANCE, callback);
    }
}
