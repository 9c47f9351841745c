/*
 * Runnable that requests the history of one file entry from the portal API: listSnapshots for a
 * folder, listVersions for a file, each with the escaped href as its parameter. The synchronous
 * send, the parsing and the posting of the result all happen inside sendWithCallback.
 */
package app.portal;

import app.files.model.FileEntry;
import app.text.StringHelper;
import app.util.ShareUtils;

public final class ListVersionsTask implements Runnable {
    public final FileEntry entry;
    public final NetworkClient.ResponseCallback callback;

    public ListVersionsTask(FileEntry entry, NetworkClient.ResponseCallback callback) {
        this.entry = entry;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final FileEntry fileEntry = entry;
        final NetworkClient.ResponseCallback callback = this.callback;
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        // folders have snapshots, files have versions
        request.setBody(fileEntry.folder
                ? StringHelper.concat3("<obj ><att id=\"name\"><val>listSnapshots</val></att><att id=\"param\"><val>", ShareUtils.escapeXml(fileEntry.href), "</val></att></obj>")
                : StringHelper.concat3("<obj ><att id=\"name\"><val>listVersions</val></att><att id=\"param\"><val>", ShareUtils.escapeXml(fileEntry.href), "</val></att></obj>"));
        // The callback gets whatever JsonArrayParser returns, or an error task if sending or
        // parsing throws; a null callback gets nothing, though the request is still sent.
        NetworkClient.sendWithCallback(request, JsonArrayParser.INSTANCE, callback);
    }
}
