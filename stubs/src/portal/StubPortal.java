package portal;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in for the file-storage portal the app talks to, for tests and local runs; not the real
 * server. It serves the protocol of shared/analysis/protocol.md over HTTPS on 127.0.0.1 from a
 * data folder of real files and JSON side files.
 *
 * <p>Run: {@code java -cp <classes>:<org.json> portal.StubPortal DATA_DIR PORT} (PORT 0 = a free
 * one); in tests: {@code StubPortal.start(dir, 0)}, then {@code port()}, {@code stop()}.
 * TLS: stubs/portal.p12 (PKCS12, password "stubportal", CN=localhost, SAN localhost and
 * 127.0.0.1), read from the file named by the system property portal.keystore (default
 * stubs/portal.p12 in the working folder), else from the class path root.
 *
 * <p>Data folder: users.json (made by {@link #addUser}, or written by hand):
 * <pre>{"ada": {"password": "secret", "firstName": "Ada", "lastName": "Lovelace",
 *          "email": "ada@example.org", "quota": 10737418240}}</pre>
 * (quota in bytes, optional, default 10 GiB); files/USER/ is the user's cloud drive (its top-level
 * folders are the cloud folders), backups/USER/ the backup folders, trash/USER/ the deleted items
 * (see {@link Drive}); devices.json, sessions.json, activations.json and settings.json hold the rest.
 * Later: shares, links, versions, tasks as further side files.
 */
public final class StubPortal {
    static final char[] KEYSTORE_PASSWORD = "stubportal".toCharArray();
    static final long DEFAULT_QUOTA = 10L << 30;
    private static final String USERS = "/ServicesPortal/public/users";
    private static final Pattern COOKIE = Pattern.compile("(?:^|;)\\s*JSESSIONID=([^;\\s]+)");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store store;
    private final Drive drive;
    private final HttpsServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    /** One RPC command: the signed-in user, the URL path and the decoded "param". */
    record Call(String user, String path, Object param) {
    }

    interface Command {
        Object run(Call call) throws Exception;
    }

    /** The RPC commands by their "name" (protocol.md §2); a new endpoint is one more line. */
    private final Map<String, Command> commands = new HashMap<>();

    private void addCommands() {
        commands.put("get-multi", this::sessionInfo);
        commands.put("updateMobileInfo", this::updateMobileInfo);
        commands.put("getGlobalSystemStatus", c -> new JSONObject()
                .put("globalSystemStatus", settings().optString("globalSystemStatus", "Normal")));
        commands.put("fetchResources", c -> drive.fetchResources(c.user, displayName(c.user), (JSONObject) c.param));
        SharingCommands.register(commands, store, drive, this::port);
        commands.put("preVerifyDownloadFile", c -> drive.preVerifyDownload(c.user, (JSONObject) c.param));
        commands.put("getLastModifiedOfFiles", c -> Transfers.lastModified(drive, c.user, c.param));
        commands.put("listVersions", c -> Versions.list(drive, c.user, displayName(c.user), (String) c.param));
        commands.put("listSnapshots", c -> Versions.snapshots(drive, c.user, (String) c.param));
        commands.put("restoreResources", c -> Versions.task(store, Versions.restore(drive, c.user, (JSONObject) c.param)));
        commands.put("getTaskStatus", c -> store.doc("tasks").getJSONObject((String) c.param));
        Locations.register(commands, store, drive);
        FileCommands.register(commands, store, drive);
    }

    private StubPortal(Path data, int port) throws Exception {
        Files.createDirectories(data);
        store = new Store(data);
        drive = new Drive(data);
        addCommands();
        for (Iterator<String> it = users().keys(); it.hasNext(); ) Files.createDirectories(drive(it.next()));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    public static StubPortal start(Path dataDir, int port) throws Exception {
        return new StubPortal(dataDir, port);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StubPortal DATA_DIR PORT");
            System.exit(2);
        }
        StubPortal portal = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Stub portal at https://127.0.0.1:" + portal.port() + "/ serving " + Path.of(args[0]).toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    // ---- state, and the hooks for tests ----

    public synchronized void addUser(String name, String password, String firstName, String lastName, String email) throws Exception {
        users().put(name, new JSONObject().put("password", password).put("firstName", firstName)
                .put("lastName", lastName).put("email", email));
        store.save("users");
        Files.createDirectories(drive(name));
    }

    public synchronized void setPassword(String user, String password) throws Exception {
        users().getJSONObject(user).put("password", password);
        store.save("users");
    }

    /** Ends every session: the app's next call gets 302 and signs in again. */
    public synchronized void expireSessions() throws Exception {
        store.clear("sessions");
    }

    public synchronized void setWebSso(boolean on) throws Exception {
        settings().put("hasWebSSO", on);
        store.save("settings");
    }

    /** "Normal" or "ReadOnly" (E9). */
    public synchronized void setSystemStatus(String status) throws Exception {
        settings().put("globalSystemStatus", status);
        store.save("settings");
    }

    /** Days a share ("shareMaxValidityDuration") or a public link ("invitationMaxValidityDuration") may last; 0: no limit. */
    public synchronized void setMaxValidity(String setting, int days) throws Exception {
        settings().put(setting, days);
        store.save("settings");
    }

    /** Uploads are refused with this message (rc 1), until it is null again. */
    public synchronized void refuseUploads(String message) throws Exception {
        settings().put("uploadRefusal", message == null ? "" : message);
        store.save("settings");
    }

    /** Keeps a file's present content as a version stamped millis; a folder's cloud folder as a snapshot. */
    public synchronized void keepVersion(String user, String path, long millis) throws Exception {
        Versions.keep(drive(user), path, millis);
    }

    /** Browse locations (Locations): a backup folder's passphrase, a share with another user, an admin. */
    public synchronized void protectBackup(String user, String folder, String passphrase) throws Exception {
        Locations.protect(store, user, folder, passphrase);
    }

    public synchronized void share(String owner, String path, String invitee, String access) throws Exception {
        Locations.share(commands, owner, path, invitee, access);
    }

    public synchronized void setAdmin(String user, boolean admin) throws Exception {
        Locations.admin(store, user, admin);
    }

    /** The folder holding a user's cloud drive. */
    public Path drive(String user) {
        return drive.base(Drive.FILES, user);
    }

    private JSONObject users() throws Exception {
        return store.doc("users");
    }

    private JSONObject settings() throws Exception {
        return store.doc("settings");
    }

    private boolean passwordMatches(String user, String password) throws Exception {
        JSONObject u = users().optJSONObject(user);
        return u != null && u.optString("password").equals(password);
    }

    private String displayName(String user) throws Exception {
        JSONObject u = users().getJSONObject(user);
        return u.optString("firstName") + " " + u.optString("lastName");
    }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private synchronized JSONObject session(HttpExchange ex) throws Exception {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = COOKIE.matcher(cookie == null ? "" : cookie);
        return m.find() ? store.doc("sessions").optJSONObject(m.group(1)) : null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            route(ex, ex.getRequestMethod(), path, q < 0 ? "" : target.substring(q + 1), ex.getRequestBody().readAllBytes());
        } catch (Rpc.Failure f) {
            Rpc.error(ex, f.status, f.getMessage());
        } catch (Exception e) {
            Rpc.error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, String query, byte[] body) throws Exception {
        boolean post = method.equals("POST");
        if (path.equals("/ServicesPortal/public/publicInfo")) {
            Rpc.json(ex, new JSONObject().put("hasWebSSO", settings().optBoolean("hasWebSSO")));
        } else if (post && (path.equals(USERS) || path.startsWith(USERS + "/"))) {
            String user = path.length() > USERS.length() ? URLDecoder.decode(path.substring(USERS.length() + 1), UTF_8) : null;
            Rpc.json(ex, attachDevice(user, Rpc.envelope(body).optJSONObject("param")));
        } else if (post && path.equals("/ServicesPortal/api/login")) {
            login(ex, Rpc.form(new String(body, UTF_8)));
        } else if (path.equals("/ServicesPortal/api/logout")) {
            JSONObject s = session(ex);
            synchronized (this) {
                if (s != null) store.doc("sessions").remove(s.getString("id"));
                store.save("sessions");
            }
            Rpc.json(ex, null);
        } else if (path.equals("/ServicesPortal/api") || path.startsWith("/ServicesPortal/api/")) {
            JSONObject s = session(ex);
            if (s == null) {
                // Session gone: the app signs in again (E3) and repeats the request.
                ex.getResponseHeaders().set("Location", "/ServicesPortal/login.html");
                ex.sendResponseHeaders(302, -1);
            } else if (post) {
                Rpc.json(ex, rpc(s.getString("user"), path, body));
            } else {
                Rpc.json(ex, userInfo(s.getString("user"), path.substring("/ServicesPortal/api/".length())));
            }
        } else if (path.startsWith("/ServicesPortal/avatar/getUserAtar/")) {
            signedIn(ex);
            avatar(ex, URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), UTF_8));
        } else if (!post && PreviewPages.handles(path, query)) {
            PreviewPages.serve(ex, store, drive, signedIn(ex), path, query);
        } else if (!post && (path.equals(Drive.WEBDAV) || path.startsWith(Drive.WEBDAV + "/"))) {
            Path file = drive.download(signedIn(ex), path);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        } else if (post && path.equals("/ServicesPortal/upload")) {
            String reply = Transfers.upload(drive, settings(), signedIn(ex), body, ex.getRequestHeaders().getFirst("Content-Type"));
            Rpc.send(ex, 200, "text/xml", reply);
        } else if (path.equals("/ServicesPortal/activate")) {
            activate(ex, Rpc.form(post ? new String(body, UTF_8) : query));
        } else if (path.equals("/ServicesPortal/login.html")) {
            Rpc.page(ex, "Forgot password", "<p>This portal has no self-service reset: ask its administrator to set a new password.</p>");
        } else {
            throw new Rpc.Failure(404, "Not found: " + path);
        }
    }

    /** The user of the session, for the app's direct connections (no 302 handling there). */
    private String signedIn(HttpExchange ex) throws Exception {
        JSONObject s = session(ex);
        if (s == null) throw new Rpc.Failure(403, "Session expired");
        return s.getString("user");
    }

    private Object rpc(String user, String path, byte[] body) throws Exception {
        JSONObject envelope = Rpc.envelope(body);
        Command command = commands.get(envelope.optString("name"));
        if (command == null) throw new Rpc.Failure(400, "Unknown command: " + envelope.optString("name"));
        synchronized (this) {
            return command.run(new Call(user, path, envelope.opt("param")));
        }
    }

    // ---- sign-in: E2, E3, E33 ----

    /** E2: a device for a user, by the user's password or by a one-time SSO activation code. */
    private synchronized JSONObject attachDevice(String user, JSONObject p) throws Exception {
        if (p == null) throw new Rpc.Failure(400, "No parameters");
        String code = p.optString("ssoActivationCode");
        if (!code.isEmpty()) {
            String owner = store.doc("activations").optString(code, null);
            store.doc("activations").remove(code);
            store.save("activations");
            if (owner == null || (user != null && !user.equals(owner))) throw new Rpc.Failure(401, "Invalid activation code");
            user = owner;
        } else if (user == null || !passwordMatches(user, p.optString("password"))) {
            throw new Rpc.Failure(401, "Wrong user name or password");
        }
        String uid = token(8), secret = token(16);
        JSONObject device = new JSONObject().put("user", user).put("sharedSecret", secret);
        for (String k : new String[]{"hostname", "deviceMac", "deviceType", "serverName"}) device.put(k, p.optString(k));
        store.doc("devices").put(uid, device);
        store.save("devices");
        return new JSONObject().put("deviceUID", uid).put("sharedSecret", secret);
    }

    /** E3: j_username is device\UID with the device's secret, or a user's own name and password. */
    private void login(HttpExchange ex, Map<String, String> form) throws Exception {
        String name = form.getOrDefault("j_username", ""), password = form.getOrDefault("j_password", "");
        String id = token(16);
        synchronized (this) {
            String user = null, device = null;
            if (name.startsWith("device\\")) {
                device = name.substring(7);
                JSONObject d = store.doc("devices").optJSONObject(device);
                if (d != null && d.optString("sharedSecret").equals(password)) user = d.getString("user");
            } else if (passwordMatches(name, password)) {
                user = name;
            }
            if (user == null) throw new Rpc.Failure(401, "Wrong user name or password");
            store.doc("sessions").put(id, new JSONObject().put("id", id).put("user", user).putOpt("device", device));
            store.save("sessions");
        }
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; Secure; HttpOnly");
        Rpc.json(ex, null);
    }

    /** E33: a sign-in form; on success it redirects to SCHEME://activated?ActivationCode=CODE for E2. */
    private void activate(HttpExchange ex, Map<String, String> form) throws Exception {
        String scheme = form.getOrDefault("scheme", ""), user = form.get("username");
        String note = "";
        if (user != null) {
            synchronized (this) {
                if (passwordMatches(user, form.getOrDefault("password", ""))) {
                    String code = token(16);
                    store.doc("activations").put(code, user);
                    store.save("activations");
                    String url = scheme + "://activated?ActivationCode=" + code;
                    ex.getResponseHeaders().set("Location", url);
                    Rpc.send(ex, 302, "text/html", "<a href=\"" + Rpc.esc(url) + "\">Continue</a>");
                    return;
                }
            }
            note = "<p>Wrong user name or password.</p>";
        }
        Rpc.page(ex, "Sign in", note + "<form method=\"post\" action=\"/ServicesPortal/activate\">"
                + "<input type=\"hidden\" name=\"scheme\" value=\"" + Rpc.esc(scheme) + "\">"
                + "<p><label>User name <input name=\"username\"></label></p>"
                + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    // ---- session and user: E4, E5, E6, E7 ----

    private static String userRef(String user) {
        return "users/" + user;
    }

    /** E5: db get-multi of /currentSession, /currentTime, /general. */
    private Object sessionInfo(Call c) throws Exception {
        JSONArray keys = c.param instanceof JSONArray ? (JSONArray) c.param : new JSONArray().put(c.param);
        JSONObject out = new JSONObject();
        long now = System.currentTimeMillis();
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            switch (key) {
                case "/currentSession" -> out.put("currentSession", new JSONObject()
                        .put("userRef", userRef(c.user)).put("showSharedByMe", settings().optBoolean("showSharedByMe", true)));
                case "/currentTime" -> out.put("currentTime", new JSONObject().put("LocalTime", Drive.time(now))
                        .put("GMTTime", Drive.time(now - TimeZone.getDefault().getOffset(now))));
                case "/general" -> out.put("general", new JSONObject().put("invitationSettings", new JSONObject()
                        .put("invitationMaxValidityDuration", settings().optInt("invitationMaxValidityDuration"))));
                default -> throw new Rpc.Failure(404, "Unknown key: " + key);
            }
        }
        return out;
    }

    /** E4: POST /ServicesPortal/api/objs/DEVICE_UID; keeps what the app reports about itself. */
    private Object updateMobileInfo(Call c) throws Exception {
        JSONObject device = store.doc("devices").optJSONObject(c.path.substring(c.path.lastIndexOf('/') + 1));
        if (device == null || !device.getString("user").equals(c.user)) throw new Rpc.Failure(404, "Unknown device");
        device.put("mobileInfo", c.param);
        store.save("devices");
        return null;
    }

    /** E6: GET /ServicesPortal/api/USER_REF. */
    private synchronized JSONObject userInfo(String user, String ref) throws Exception {
        if (!ref.equals(userRef(user))) throw new Rpc.Failure(404, "Not found: " + ref);
        JSONObject u = users().getJSONObject(user);
        return new JSONObject().put("firstName", u.optString("firstName")).put("lastName", u.optString("lastName"))
                .put("displayName", displayName(user)).put("email", u.optString("email"))
                .put("sla", new JSONObject().put("calculatedQuota", u.optLong("quota", DEFAULT_QUOTA)))
                .put("userStats", new JSONObject().put("foldersSize", drive.usage(user)))
                .put("userAvatarName", user);
    }

    /** E7: a 64x64 PNG in a colour taken from the user's name. */
    private void avatar(HttpExchange ex, String user) throws Exception {
        if (!users().has(user)) throw new Rpc.Failure(404, "No avatar: " + user);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((user.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    // ---- TLS ----

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = keystore()) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        // The JDK's own TLS, whatever providers a test host (e.g. Robolectric) puts first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static InputStream keystore() throws IOException {
        Path file = Path.of(System.getProperty("portal.keystore", "stubs/portal.p12"));
        if (Files.exists(file)) return Files.newInputStream(file);
        InputStream in = StubPortal.class.getResourceAsStream("/portal.p12");
        if (in == null) throw new FileNotFoundException("portal.p12: not at " + file.toAbsolutePath() + " nor on the class path");
        return in;
    }
}
