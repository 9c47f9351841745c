/*
 * Asks the portal for the last-modified data of a batch of files in one call. run builds an XML
 * user-defined command named getLastModifiedOfFiles with one parameter object per file and posts
 * it under folderUid. The raw response text reaches the callback through RawStringParser. Cookie,
 * method, content type and body are all set on the request before sendWithCallback.
 */
package app.portal;

import app.files.model.FileEntry;
import app.text.StringHelper;

public final class GetLastModifiedTask implements Runnable {
    public final String folderUid;
    public final FileEntry[] files;
    public final NetworkClient.ResponseCallback callback;

    public GetLastModifiedTask(String folderUid, FileEntry[] files, NetworkClient.ResponseCallback callback) {
        this.folderUid = folderUid;
        this.files = files;
        this.callback = callback;
    }

    @Override
    public void run() {
        String folderUid = this.folderUid;
        FileEntry[] files = this.files;
        NetworkClient.ResponseCallback callback = this.callback;

        // The replace puts the folder into the path ahead of the query: with folderUid "abc",
        // "ServicesPortal/api?format=jsonext" becomes "ServicesPortal/api/abc?format=jsonext".
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext".replace("?", "/" + folderUid + "?"));
        request.addSessionCookie();
        request.method = 1;
        request.setXmlContentType();

        StringBuilder sb = new StringBuilder();
        sb.append("<obj >");
        sb.append("<att id = \"type\"><val>user-defined</val></att>");
        sb.append("<att id=\"name\"><val>getLastModifiedOfFiles</val></att>");
        sb.append("<att id=\"param\"><list>");

        // Each entry contributes its own folder uid, read from cloudFolderInfo, and its href as
        // the path, both escaped; an empty files array sends an empty list element.
        for (FileEntry f : files) {
            StringHelper.appendThree(sb, "<obj class=\"getLastModifiedOfFilesParam\">", "<att id=\"folderUID\">", "<val>");
            StringHelper.appendFour(sb, escapeXml(f.cloudFolderInfo.uid), "</val></att>", "<att id=\"path\">", "<val>");
            sb.append(escapeXml(f.href));
            sb.append("</val></att></obj>");
        }
        sb.append("</list></att></obj>");
        String body = sb.toString();
        request.setBody(body);

        NetworkClient.sendWithCallback(request, RawStringParser.INSTANCE, callback);
    }

    /**
     * Rewrites &, <, >, the double quote and the single quote as entity references so a value's
     * characters are not read as markup; for example, the path "a<b" becomes "a&lt;b". A null
     * value stays null.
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
