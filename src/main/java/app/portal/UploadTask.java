/*
 * Uploads one file as a multipart body to the portal upload endpoint and reports the outcome to
 * the listener, which must be an app.upload.UploadTask because it is cast to one. run() marks the
 * queue item as no longer pending, writes a fixed head part, streams the file in 32 KiB pieces
 * while posting an UploadProgressTask after each piece, and writes the closing boundary. Unless
 * source.flag is set, it then marks the item inactive, posts ProgressFinishTask, reads the reply
 * and calls onUploadDone or onUploadError. After success, a file of up to 50 MiB is also copied
 * into MemoryCache, and images also go into ThumbnailCache.
 */
package app.portal;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.concurrent.AppExecutors;
import app.log.LogUtil;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import app.upload.ProgressFinishTask;
import app.upload.UploadQueue;
import app.util.ShareUtils;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Works with <b>NetworkClient</b>: Uploads one file.
 * <p>The states will be reported to the listener.</p>
 *
 * @see #run()
 * @see UploadQueue
 */
public final class UploadTask implements Runnable {
    public final NetworkClient.FlagHolder source;
    public final NetworkClient.EmptyCallback listener;
    public final NetworkClient.StreamInfo request;

    public UploadTask(NetworkClient.StreamInfo request, NetworkClient.EmptyCallback listener, NetworkClient.FlagHolder source) {
        this.request = request;
        this.listener = listener;
        this.source = source;
    }

    @Override
    public final void run() {
        NetworkClient.StreamInfo request = this.request;
        NetworkClient.EmptyCallback listener = this.listener;
        NetworkClient.FlagHolder source = this.source;
        try {
            // request.name is URI-encoded. The decoded form goes into the multipart head and
            // supplies the extension, while the encoded name keys both caches.
            String path = Uri.decode(request.name);
            ((app.upload.UploadTask) listener).item.pending = false;
            // The queue is saved right after the pending flag changes, so the stored uploads list
            // shows that this file has started.
            UploadQueue.saveUploadsJson();

            byte[] headBytes = ShareUtils.buildMultipartUploadBody(path).getBytes();
            // The closing delimiter is "--" plus the boundary from the Content-Type header,
            // followed by a trailing "--" that ends the multipart body.
            byte[] footBytes = "\r\n------MobileBoundaryRRD29pvBCUWyLIg--\r\n".getBytes();
            // The length is head plus file plus foot. For example, a 200-byte head, a 1000-byte
            // file and the 41-byte foot give 1241.
            long totalLength = headBytes.length + request.size + footBytes.length;

            HttpConnection http = new HttpConnection("https://" + NetworkClient.host + "/ServicesPortal/upload?");
            http.setHeaders("Cookie:JSESSIONID=" + NetworkClient.sessionId);
            http.setHeaders("Content-Type:multipart/form-data; boundary=----MobileBoundaryRRD29pvBCUWyLIg");
            http.setHeaders(NetworkClient.defaultHeaders());
            http.setHeaders("Content-Length:" + totalLength);

            // The body is sent in 32 KiB chunks rather than buffered whole inside the connection.
            http.connection.setChunkedStreamingMode(1024 * 32);

            http.setMethod(1);
            http.outputStream.write(headBytes);

            // files up to 50 MiB are also kept in memory for the cache
            ByteArrayOutputStream cache = null;
            // 52428800 is 50 × 1024 × 1024. Larger files get no in-memory copy.
            if (request.size <= 52428800L) {
                cache = new ByteArrayOutputStream();
            }

            byte[] buffer = new byte[1024 * 32];
            // done holds the running byte total; for example, three full reads give 98304.
            int done = 0;
            int len;
            // read returns -1 at end of stream. Each piece is written to the connection first and
            // then, if cache exists, to the in-memory copy.
            while (-1 != (len = request.stream.read(buffer))) {
                http.outputStream.write(buffer, 0, len);
                if (null != cache) {
                    cache.write(buffer, 0, len);
                }
                done += len;
                // One progress task is posted per read, and it carries the cumulative count rather
                // than the size of that piece.
                AppExecutors.post(new UploadProgressTask(listener, done, request));
            }
            http.outputStream.write(footBytes);

            // When source.flag is true, the response is never read and the listener gets no
            // result.
            if (!source.flag) {
                ((app.upload.UploadTask) listener).item.active = false;
                // The item is saved as inactive and the finish task is posted before the reply is
                // read, so both happen whether the reply reports success or failure.
                UploadQueue.saveUploadsJson();
                AppExecutors.post(new ProgressFinishTask((app.upload.UploadTask) listener));
                String failMessage;

                // A status other than 200 reads the error body, which the onUploadError call after
                // this block then reports.
                if (http.getResponseCode() != 200) {
                    failMessage = http.readErrorBody();
                } else {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(http.connection.getInputStream());
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    // Each evaluate returns the text of the first element whose id attribute is rc
                    // or msg, or an empty string when no element matches.
                    String rc = xpath.evaluate("//*[@id='rc']", doc);
                    String msg = xpath.evaluate("//*[@id='msg']", doc);
                    LogUtil.log(NetworkClient.TAG, "upload RC " + rc);
                    LogUtil.log(NetworkClient.TAG, "upload msg " + msg);

                    // Only rc equal to "0" counts as success; any other value passes the
                    // server's msg to onUploadError.
                    if ("0".equals(rc)) {
                        if (null != cache) {
                            // The bytes are stored as chunk 0, which is the chunk CacheLoadTask
                            // checks before it streams a file.
                            byte[] bytes = cache.toByteArray();
                            String url = request.name;
                            synchronized (MemoryCache.class) {
                                MemoryCache.put(url, 0, bytes, null);
                            }
                            // The extension is the text after the last dot of the decoded path;
                            // with no dot, the whole path is looked up. A thumbnail is stored only
                            // when the returned MIME type contains image/.
                            String ext = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1));
                            if (null != ext && ext.contains("image/")) {
                                ThumbnailCache.storeThumbnail(request.name, -1L, bytes);
                            }
                        }
                        listener.onUploadDone();
                        // Returning here skips the generic onUploadError call below.
                        return;
                    } else {
                        listener.onUploadError(msg);
                        return;
                    }
                }

                listener.onUploadError(failMessage);
            }

        } catch (Exception e) {
            // Any exception from the stream, connection or XML parsing ends in onUploadError with
            // the localized message, which may be null, unless the upload was cancelled.
            LogUtil.log(NetworkClient.TAG, "error on uploading. " + "\n" + e.getMessage());
            String msg = e.getLocalizedMessage();
            if (!source.flag) {
                listener.onUploadError(msg);
            }
        }
    }
}
