package app.portal;

import app.files.model.FileEntry;
import app.text.StringHelper;
import app.util.ShareUtils;

import com.melterio.networks.android.R;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DownloadStream extends AbstractCacheLoader {

    public final FileEntry entry;
    public HttpConnection httpConnection;

    public DownloadStream(FileEntry entry) {
        this.entry = entry;
    }

    @Override
    public int getFileSize() {
        // Falls back to 1 when the server sends no Content-Length header.
        return httpConnection.connection.getHeaderField("Content-Length") != null
                ? Integer.parseInt(httpConnection.connection.getHeaderField("Content-Length"))
                : 1;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return httpConnection.connection.getInputStream();
    }

    @Override
    public void prepare() throws Exception {
        final String href = entry.href;
        NetworkClient.ApiRequest req = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        req.addSessionCookie();
        req.setXmlContentType();
        req.method = 1;
        req.setBody("<obj><att id=\"type\"><val>user-defined</val></att><att id=\"name\"><val>preVerifyDownloadFile</val></att><att id=\"param\"><obj class=\"PreVerifyDownloadFileParam\"><att id=\"href\"><val>"
                + ShareUtils.escapeXml(href) + "</val></att></obj></att></obj>");
        NetworkClient.ApiResponse response = NetworkClient.sendRequest(req);
        // A non-200 reply throws an exception whose message is the numeric resource id of the
        // error string, not its text.
        if (response.statusCode == 200) {
            JSONObject json = new JSONObject(new String(response.body));
            String rc = json.getString("rc");
            if (rc.equals("OK")) {
                HttpConnection connection = new HttpConnection(StringHelper.newBuilder("https://").append(NetworkClient.host).append(entry.href).toString());
                connection.setHeaders(NetworkClient.defaultHeaders());
                connection.setHeaders(StringHelper.newBuilder("Cookie:JSESSIONID=").append(NetworkClient.sessionId).toString());
                connection.setHeaders("Cache-Control:no-cache");
                connection.setMethod(4);
                httpConnection = connection;
            } else {
                // The server's msg is preferred and rc is the fallback: {"rc":"DENIED"} with no
                // msg throws DENIED.
                String msg = json.optString("msg");
                msg = msg != null && !msg.isEmpty() ? msg : rc;
                throw new Exception(msg);
            }
        } else {
            throw new Exception(String.valueOf(R.string.error_pre_verify_download));
        }
    }

    @Override
    public int getErrorMessageId() throws IOException {
        // Any occurrence of 404 in the error body picks the not-found message; every other body
        // maps to the generic error.
        return httpConnection.readErrorBody().contains("404") ? R.string.fileNotFoundErrorMessage : R.string.error;
    }

    @Override
    public boolean isValid() throws IOException {
        return httpConnection.getResponseCode() == 200;
    }
}
