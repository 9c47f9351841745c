package app.portal;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.widget.ProgressBar;


import com.melterio.networks.android.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.BaseActivity;
import app.cache.CacheEntry;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.text.StringHelper;
import app.thumbs.CacheConfig;
import app.thumbs.CacheSaver;
import app.thumbs.ItemActionRegistry;
import app.util.ShareUtils;

public final class NetworkClient {
    public static final String TAG;

    public static String host;
    /**
     * Value of the JSESSIONID cookie; saveSessionCookie fills it, and addSessionCookie,
     * fetchAvatar and DownloadStream send it.
     */
    public static String sessionId;
    /**
     * Sent by login, each URL-encoded into the form body; username is also a segment of the
     * updateMobileInfo path.
     */
    public static String username;
    public static String password;

    /**
     * Gate for sendWithCallback and fetchResourceList, which send nothing while it is false;
     * sendRequest itself does not check it.
     */
    public static boolean ready;

    public static boolean cancelled;

    static {
        TAG = "g1";
    }

    /**
     * Both message getters return the static message field, so every instance reports whatever
     * text was assigned last.
     */
    public static class SessionExpiredException extends Exception {
        public static String message;

        @Override
        public String getLocalizedMessage() {
            return message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    public static class ApiRequest {
        public final String path;
        public HashMap<String, String> headers;
        public byte[] body;
        /**
         * In seconds: sendRequest multiplies by 1000 for both the read and connect timeouts, so 20
         * gives 20000 ms each.
         */
        public int timeout = 20;
        /**
         * Passed unchanged to HttpConnection.setMethod; most API calls here set 1, while
         * fetchServiceInfo keeps this default.
         */
        public int method = 4;

        public ApiRequest(String path) {
            this.path = path;
        }

        public ApiRequest setBody(String body) {
            // getBytes with no charset uses the platform default encoding. sendRequest takes
            // Content-Length from this array, so it counts bytes, not characters.
            this.body = body.getBytes();
            return this;
        }

        public ApiRequest setXmlContentType() {
            addHeader("Content-Type", "text/xml");
            return this;
        }

        public ApiRequest addHeader(String name, String value) {
            // The map is created on the first header. A later header with the same name replaces
            // the earlier one, which lets addSessionCookie refresh the Cookie header before a
            // retry.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(name, value);
            return this;
        }

        public ApiRequest addSessionCookie() {
            // Without a session id no Cookie header is added, and the request goes out without
            // one.
            if (sessionId != null) {
                addHeader("Cookie", StringHelper.newBuilder("JSESSIONID=").append(sessionId).toString());
            }
            return this;
        }
    }

    public static class StreamInfo {
        public final String name;
        public final long size;
        public final InputStream stream;

        public StreamInfo(String name, InputStream stream, long size) {
            this.name = name;
            this.stream = stream;
            this.size = size;
        }
    }

    public static class ApiResponse {
        public final int statusCode;
        public final byte[] body;

        public final Map<String, List<String>> headers;

        public ApiResponse(int statusCode, byte[] body, Map<String, List<String>> headers) {
            this.body = body;
            this.statusCode = statusCode;
            // Header names are matched case-insensitively, whatever spelling the server sent
            this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // A TreeMap ordered by String.CASE_INSENSITIVE_ORDER cannot compare a null key, so
                // nameless entries such as a status line are skipped.
                if (header.getKey() != null) this.headers.put(header.getKey(), header.getValue());
            }
        }
    }

    public interface TransferListener {
        void onStatus(int statusCode);

        void onProgress(int previous, long position, long total);

        void onData(InputStream data);
    }

    /**
     * Turns a response below 400 into the callback's value. sendWithCallback runs it on the
     * sending thread and routes anything it throws to ErrorReportTask.
     */
    public interface ResponseParser<T> {
        T parse(ApiResponse response) throws ParseException, JSONException;
    }

    /**
     * Builds the avatar URL from the host and the email as given, sends the default headers and
     * the current session cookie, and returns the raw body bytes. It bypasses sendRequest, so a
     * redirect here does not trigger a new login.
     */
    public static byte[] fetchAvatar(String email) throws IOException {
        HttpConnection connection = new HttpConnection(StringHelper.newBuilder("https://").append(host).append("/ServicesPortal/avatar/getUserAtar/").append(email).append("?format=jsonext").toString());
        connection.setHeaders(defaultHeaders());
        connection.setHeaders(StringHelper.newBuilder("Cookie:JSESSIONID=").append(sessionId).toString());
        connection.setMethod(4);
        return connection.readBody();
    }

    /**
     * Parameters for one fetchResources page. includeDeleted, sortField and ascending are static,
     * so changing them affects every request built afterwards; the other fields belong to each
     * request.
     */
    public static class FetchResourcesRequest {
        public enum SortField {
            Name {
                @Override
                public String toString() {
                    return "name";
                }
            }, Size {
                @Override
                public String toString() {
                    return "size";
                }
            }, Modified {
                @Override
                public String toString() {
                    return "lastmodified";
                }
            }
        }

        public static boolean includeDeleted = false;
        public boolean sharedItems = false;
        public String depth = "1";
        public String root;
        /**
         * Key under which fetchResource caches the result; when null, root is used instead.
         */
        public String cacheKey;
        public String passphrase = null;

        public static SortField sortField = SortField.Name;
        public static boolean ascending = true;
        public boolean quickNavigationPane;
        /**
         * Offset of the first item. With the limit fixed at 200 in toJson, the second page starts
         * at 200 and the third at 400.
         */
        public int start = 0;
        public String searchCriteria = null;
        public String cloudFolderType = "Personal";

        /**
         * When false, fetchResource neither serves the cached entry nor holds back a network reply
         * equal to it.
         */
        public boolean useCache = true;

        public FetchResourcesRequest(String root) {
            this.root = root;
        }

        /**
         * Builds the user-defined fetchResources command as type, name and param;
         * fetchResourceList converts it to the XML body with ShareUtils.jsonObjectToXml. Sort
         * names come from the enum's toString, so Modified sends lastmodified.
         */
        public JSONObject toJson() throws JSONException {
            final JSONObject param = new JSONObject()
                    .put("$class", "FetchResourcesParam")
                    .put("root", root)
                    .put("depth", depth)
                    .put("includeDeleted", includeDeleted)
                    .put("sharedItems", sharedItems)
                    .put("quickNavigationPane", quickNavigationPane)
                    .put("cloudFolderType", new JSONArray().put(cloudFolderType))
                    .put("userPassword", null)
                    .put("start", start)
                    .put("limit", 200)
                    .put("sort", new JSONArray().put(
                            new JSONObject()
                                    .put("$class", "Sort")
                                    .put("field", sortField.toString())
                                    .put("ascending", ascending)));
            // Optional keys appear only when set, so a plain listing carries no searchCriteria,
            // ownedBy or passphrase.
            if (searchCriteria != null) {
                param.put("searchCriteria", searchCriteria);
            }
            if (sharedItems) {
                param.put("ownedBy", -1);
            }
            if (passphrase != null) {
                param.put("passphrase", passphrase);
            }

            return new JSONObject()
                    .put("type", "user-defined")
                    .put("name", "fetchResources")
                    .put("param", param);
        }
    }

    /**
     * Returns a new array on each call, in the same Name:Value form that sendRequest builds for
     * request headers, so both go through HttpConnection.setHeaders.
     */
    public static String[] defaultHeaders() {
        return new String[]{
                "User-Agent:Nimbus/1.0",
                "Origin:file://",
                "X-Requested-With:XMLHttpRequest",
                "Accept-Language:en-US",
                "Accept-Charset:utf-8"
        };
    }

    /**
     * name, value and params are set at construction. json is filled later; TaskStatusFollower,
     * for example, stores each status reply in it.
     */
    public static class UserCommand {
        public String name;
        public JSONObject json;
        public String value;
        public Pair<String, String>[] params;
        public String passphrase;

        @SafeVarargs
        public UserCommand(String name, String value, Pair<String, String>... params) {
            this.name = name;
            this.value = value;
            this.params = params;
        }
    }

    /**
     * ResponseDispatchTask calls onSuccess and then onComplete; if onSuccess throws, onError runs
     * in between.
     */
    public static abstract class ResponseCallback<T> {
        public final Context context;

        public ResponseCallback(Context context) {
            this.context = context;
        }

        public abstract void onSuccess(T value) throws JSONException;

        public abstract void onError(Exception e);

        // Runs after onSuccess or onError
        public void onComplete() {
        }
    }

    /**
     * Raw subtype, so onSuccess receives an Object. fetchResource passes it a CacheEntry, first
     * from the cache and then possibly from the network.
     */
    public static abstract class FileListCallback extends ResponseCallback {
        public FileListCallback(Context context) {
            super(context);
        }

        /**
         * fetchResource calls this instead of a cached onSuccess when nothing is cached or the
         * cache is bypassed.
         */
        public void onCacheMiss() {
        }
    }

    /**
     * Constructing one shows a progress dialog at once. The activity builds the dialog around a
     * horizontal ProgressBar with id taskProgress, and both are kept as fields for the handlers to
     * update and dismiss.
     */
    public static abstract class ProgressCallback<T> extends ResponseCallback<T> {
        public final AlertDialog progressDialog;
        public final ProgressBar progressBar;

        public ProgressCallback(final BaseActivity activity, int title) {
            super(activity);
            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setId(R.id.taskProgress);
            AlertDialog.Builder builder = activity.buildProgressDialog(progressBar);
            builder.setTitle(title);
            progressDialog = builder.show();
        }
    }

    public static class FlagHolder {
        public boolean flag;
    }

    /**
     * Takes the first Set-Cookie value that mentions JSESSIONID and keeps the text between its
     * first '=' and its first ';', so JSESSIONID=ab12; Path=/ gives ab12. ApiResponse headers are
     * case-insensitive, so the lookup works however the server spelled Set-Cookie. If no cookie
     * matches, sessionId keeps its old value.
     */
    public static void saveSessionCookie(ApiResponse response) {
        LogUtil.log(TAG, "saveSessionToken");
        List<String> arr = response.headers.get("Set-Cookie");
        if (arr != null) for (String c : arr)
            if (c != null && c.contains("JSESSIONID")) {
                sessionId = c.substring(c.indexOf("=") + 1, c.indexOf(";"));
                break;
            }
    }

    public static ApiResponse sendRequest(ApiRequest request) throws IOException {
        // Blocks the calling thread for the whole exchange, including any new login and retry.
        HttpConnection connection = new HttpConnection(StringHelper.newBuilder("https://").append(host).append("/").append(request.path).toString());
        connection.setHeaders(defaultHeaders());
        // Request headers go after the defaults in the same Name:Value form, and Content-Length is
        // taken from the body's byte count.
        if (request.headers != null) {
            String[] headers = new String[request.headers.size()];
            int j = 0;
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                headers[j] = header.getKey() + ":" + header.getValue();
                j++;
            }
            connection.setHeaders(headers);
        }
        if (request.body != null) {
            connection.setHeaders(StringHelper.newBuilder("Content-Length:").append(request.body.length).toString());
        }
        connection.setMethod(request.method);
        connection.connection.setReadTimeout(request.timeout * 1000);
        connection.connection.setConnectTimeout(request.timeout * 1000);
        if (request.body != null) {
            connection.outputStream.write(request.body);
        }
        int responseCode = connection.getResponseCode();
        if (responseCode < 400) {
            // A redirect means the session is gone: log in again and retry with the new cookie
            if (responseCode == 302) {
                // a redirected login itself goes back to its caller as a failed login
                if (request.path.startsWith("ServicesPortal/api/login?")) return new ApiResponse(responseCode, new byte[0], connection.connection.getHeaderFields());
                // The retry resends the same request object with its refreshed Cookie header. If
                // the login does not return 200, the login response is returned in place of the
                // original call's.
                ApiResponse response = login();
                if (response.statusCode == 200) {
                    saveSessionCookie(response);
                    request.addSessionCookie();
                    return sendRequest(request);
                }
                return response;
            }
            // Any other status below 400, such as 204, throws instead of returning; inside
            // sendWithCallback this ends up in ErrorReportTask.
            if (responseCode != 200) {
                throw new RuntimeException("Unhandled status - " + responseCode);
            }
            return new ApiResponse(responseCode, connection.readBody(), connection.connection.getHeaderFields());
        } else {
            // Statuses of 400 and above return the error body as a normal response, without an
            // exception, so callers must check statusCode.
            return new ApiResponse(responseCode, connection.readErrorBody().getBytes(), connection.connection.getHeaderFields());
        }
    }

    public static <T> void sendWithCallback(ApiRequest request, ResponseParser<T> parser, ResponseCallback<T> callback) {
        try {

            // give the session one second to become ready before giving up
            if (!ready) {
                Thread.sleep(1000);
                if (!ready) {
                    // With no ready session the callback gets an EmptyResultTask rather than an
                    // error task.
                    if (callback != null) AppExecutors.post(new EmptyResultTask(callback));
                    return;
                }
            }

            final ApiResponse response = sendRequest(request);

            // A null callback is allowed: the request is still sent, but no result task is posted.
            if (callback == null) {
                return;
            }

            if (response.statusCode >= 400) {
                // Error replies are read as XML, and the text of the element whose id attribute is
                // msg is passed on; a body <obj><att id="msg"><val>Denied</val></att></obj> yields
                // Denied. A body that is not XML throws and goes to ErrorReportTask.
                final org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.body));
                final String msg = XPathFactory.newInstance().newXPath().evaluate("//*[@id='msg']", document);
                AppExecutors.post(new RequestFailureTask(callback, msg, response));
            } else {
                // Parsing runs on the sending thread; only the delivery of the result is posted.
                final T body = parser.parse(response);
                AppExecutors.post(new ResponseDispatchTask(callback, body));
            }

        } catch (Exception e) {
            // Catches everything from an interrupted sleep to a failed send or parse, and reports
            // it through ErrorReportTask.
            if (callback != null) AppExecutors.post(new ErrorReportTask(e, callback));
        }
    }


    /**
     * Posts the credentials as a URL-encoded form to the login path;
     * ServicesPortal/api?format=jsonext becomes ServicesPortal/api/login?format=jsonext. Because
     * that path starts with the login prefix, a redirect on it comes back as a 302 response rather
     * than starting another login.
     */
    public static ApiResponse login() throws IOException {
        LogUtil.log(TAG, "sendCredentials");
        ApiRequest request = new ApiRequest("ServicesPortal/api?format=jsonext".replace("?", "/login?"));
        request.method = 1;
        request.setBody("j_username=device%5c" + URLEncoder.encode(String.valueOf(username), "UTF-8")
                + "&j_password=" + URLEncoder.encode(String.valueOf(password), "UTF-8"));
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        return sendRequest(request);
    }

    /**
     * Reads three database entries in one get-multi call and returns the raw response for the
     * caller to parse.
     */
    public static ApiResponse fetchSessionInfo() throws IOException {
        ApiRequest request = new ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        request.setBody("<obj><att id=\"type\"><val>db</val></att><att id=\"name\"><val>get-multi</val></att><att id=\"param\"><list><val>/currentSession</val><val>/currentTime</val><val>/general</val></list></att></obj>");
        return sendRequest(request);
    }

    /**
     * Reports device details to ServicesPortal/api/objs/<username>?format=jsonext. The device
     * model fills both hostname and platform, osName is Android plus the release, and uniqueId is
     * the wlan0 MAC address; each value is XML-escaped.
     */
    public static ApiResponse updateMobileInfo() throws IOException {
        ApiRequest request = new ApiRequest("ServicesPortal/api?format=jsonext".replace("?", StringHelper.newBuilder("/objs/").append(username).append("?").toString()));
        request.method = 1;
        final String osName = StringHelper.newBuilder("Android ").append(Build.VERSION.RELEASE).toString();
        final String macAddr = getWlanMacAddress();
        request.setBody(StringHelper.newBuilder("<obj><att id=\"type\"><val>user-defined</val></att><att id=\"name\"><val>updateMobileInfo</val></att><att id=\"param\"><obj class=\"UpdateMobileInfoParams\"><att id=\"melterioMobileVersion\"><val>").append(ShareUtils.escapeXml("7.2.16")).append("</val></att><att id=\"hostname\"><val>").append(ShareUtils.escapeXml(Build.MODEL)).append("</val></att><att id=\"platform\"><val>").append(ShareUtils.escapeXml(Build.MODEL)).append("</val></att><att id=\"osName\"><val>").append(ShareUtils.escapeXml(osName)).append("</val></att><att id=\"uniqueId\"><val>").append(ShareUtils.escapeXml(macAddr)).append("</val></att></obj></att></obj>").toString());
        request.addSessionCookie();
        request.setXmlContentType();
        return sendRequest(request);
    }


    /**
     * Requests ServicesPortal/api/<userRef>?format=jsonext with the session cookie and the
     * request's default method, since none is set.
     */
    public static ApiResponse fetchServiceInfo() throws IOException {
        ApiRequest request = new ApiRequest("ServicesPortal/api?format=jsonext".replace("?", StringHelper.newBuilder("/").append(ShareUtils.userRef).append("?").toString()));
        request.addSessionCookie();
        return sendRequest(request);
    }

    /**
     * Looks only at the interface named wlan0, matched case-insensitively. It returns
     * colon-separated upper-case hex, so bytes 0x0A, 0x1B, 0x2C give 0A:1B:2C. It returns an empty
     * string when the interface is missing or reports no address, and rethrows lookup failures
     * unchecked.
     */
    public static String getWlanMacAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                final byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon that the last %02X: leaves behind.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return "";
    }

    /**
     * A cached entry is delivered first, synchronously on the calling thread, and a network fetch
     * always follows. The network result reaches the callback only when the cache is bypassed,
     * missing or different, so an unchanged listing is delivered once.
     */
    public static void fetchResource(final FetchResourcesRequest request, final FileListCallback callback) {

        String key = request.cacheKey;
        if (key == null) {
            key = request.root;
        }

        if (request.useCache && CacheConfig.hasEntry(key)) {
            try {
                CacheEntry entry = CacheConfig.getEntry(key);
                callback.onSuccess(entry);
            } catch (Exception e) {
                callback.onError(e);
            }
        } else callback.onCacheMiss();

        String finalKey = key;
        fetchResourceList(request, new ResponseCallback<CacheEntry>(callback.context) {
            @Override
            public void onSuccess(CacheEntry value) throws JSONException {
                if (!request.useCache || !CacheConfig.hasEntry(finalKey) || !value.equals(CacheConfig.getEntry(finalKey))) {
                    // Only the first page, at start 0, replaces the cached entry; later pages are
                    // delivered but not cached. The map is copied so that CacheSaver writes a
                    // snapshot while thumbnailEntries may go on changing.
                    if (request.start == 0) {
                        CacheConfig.thumbnailEntries.put(finalKey, value);
                        final HashMap<String, CacheEntry> clone = new HashMap<>(CacheConfig.thumbnailEntries);
                        AppExecutors.main.execute(new CacheSaver(clone));
                    }
                    callback.onSuccess(value);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Restores one entry: its href is paired with an empty target, and currentFolder is passed in
     * as the description text.
     */
    public static void restoreResources(FileEntry file, String currentFolder, ProgressCallback callback) {
        runResourceOperation(callback, "restoreResources", currentFolder, new Pair<>(file.href, ""));
    }

    /**
     * Pairs each source with destinationFolder + "/" + its name, so /docs and a.txt give
     * /docs/a.txt; the flag picks copyResources or moveResources.
     */
    public static void copyOrMoveResources(boolean isCopy, final FileEntry[] sourceFiles
            , final String destinationFolder, final String description, final ProgressCallback callback) {
        Pair<String, String>[] pairs = new Pair[sourceFiles.length];
        int i = 0;
        for (FileEntry file : sourceFiles) {
            pairs[i++] = new Pair<>(file.href, destinationFolder + "/" + file.name);
        }
        runResourceOperation(callback, isCopy ? "copyResources" : "moveResources", description, pairs);
    }

    /**
     * Hands the operation name, description, pairs and callback to a PairUpdateTask on
     * AppExecutors.main and returns at once.
     */
    @SafeVarargs
    public static void runResourceOperation(ProgressCallback callback, String operation, String wordDescribingCurrentAction, Pair<String, String>... args) {
        AppExecutors.main.execute(new PairUpdateTask(operation, wordDescribingCurrentAction, args, callback));
    }

    /**
     * Without a ready session it fails at once on the caller's thread with SessionExpiredException
     * followed by onComplete. Otherwise it builds and sends the request on AppExecutors.main.
     */
    public static void fetchResourceList(final FetchResourcesRequest request, final ResponseCallback<CacheEntry> callback) {
        if(!ready){
            callback.onError(new SessionExpiredException());
            callback.onComplete();
            return;
        }
        AppExecutors.main.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiRequest req = new ApiRequest("ServicesPortal/api?format=jsonext");
                    req.method = 1;
                    req.setXmlContentType();
                    req.addSessionCookie();
                    // searches may take longer than plain listings
                    req.timeout = request.searchCriteria != null ? 60 : 20;
                    req.setBody(ShareUtils.jsonObjectToXml(request.toJson()));
                    // The parser fills a new CacheEntry from the body text, so the callback's
                    // value is always a CacheEntry.
                    sendWithCallback(req, p -> new CacheEntry().fillFrom(new String(p.body)), callback);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Wraps the entry in a DownloadStream and leaves the transfer to registerRequest with the
     * given action and listener.
     */
    public static void downloadFile(FileEntry fileEntry, ItemActionRegistry.ItemAction action, TransferListener listener) {
        new DownloadStream(fileEntry).registerRequest(fileEntry, action, listener);
    }

    public interface ApiHandler {
        void onError(String message);
    }

    public interface ResultListener {
        void onFailure(String error);

        void onComplete();
    }

    public interface EmptyCallback {
        void onUploadDone();

        void onUploadError(String errorBody);
    }
}
