/*
 * Runs as a Runnable that asks for one document's attributes: it builds a query path with
 * documentId between a fixed prefix and suffix, attaches the session cookie, and hands the request
 * to NetworkClient.sendWithCallback so PageCountParser's result reaches the stored callback.
 */
package app.portal;

import app.text.StringHelper;

public final class DocumentAttributesTask implements Runnable {
    public final String documentId;
    public final NetworkClient.ResponseCallback callback;

    public DocumentAttributesTask(String documentId, NetworkClient.ResponseCallback callback) {
        this.documentId = documentId;
        this.callback = callback;
    }

    @Override
    public void run() {
        String documentId = this.documentId;
        NetworkClient.ResponseCallback callback = this.callback;

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest(StringHelper.concat3("ServicesPortal/pcc/Document/q/Attributes?DocumentID=u", documentId, "&DesiredPageCountConfidence=50"));
        request.addSessionCookie();
        NetworkClient.sendWithCallback(request, PageCountParser.INSTANCE, callback);
    }
}
