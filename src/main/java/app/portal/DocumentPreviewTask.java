/*
 * Requests a preview of one file entry. The entry's href is used as the request path with preview
 * and showDeleted query flags appended, the session cookie is attached, and JsonResponseParser
 * parses the response before it reaches the callback.
 */
package app.portal;

import app.files.model.FileEntry;
import app.text.StringHelper;

public final class DocumentPreviewTask implements Runnable {
    public final FileEntry resource;
    public final NetworkClient.ResponseCallback callback;

    public DocumentPreviewTask(FileEntry resource, NetworkClient.ResponseCallback callback) {
        this.resource = resource;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileEntry resource = this.resource;
        NetworkClient.ResponseCallback callback = this.callback;

        String href = resource.href;

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest(StringHelper.concat2(href, "?preview=true&showDeleted=true"));
        request.addSessionCookie();
        NetworkClient.sendWithCallback(request, JsonResponseParser.INSTANCE, callback);
    }
}
