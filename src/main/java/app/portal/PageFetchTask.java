/*
 * Runnable that requests one page of a document rendered as PNG at scale 1, adds the session
 * cookie, and passes the raw response body to the given callback.
 */
package app.portal;

public final class PageFetchTask implements Runnable {
    public final int pageIndex;
    public final String documentId;
    public final NetworkClient.ResponseCallback callback;

    public PageFetchTask(int pageIndex, String documentId, NetworkClient.ResponseCallback callback) {
        this.pageIndex = pageIndex;
        this.documentId = documentId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The page index is a path segment and the id gets a "u" prefix, e.g. page 3 of document
        // 42 ends "q/3?DocumentID=u42".
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/pcc/Page/q/" + pageIndex + "?DocumentID=u" + documentId + "&Scale=1&ContentType=png");
        request.addSessionCookie();
        NetworkClient.sendWithCallback(
                request,
                RawBodyParser.INSTANCE,
                callback
        );
    }
}
