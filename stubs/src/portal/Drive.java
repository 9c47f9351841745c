package portal;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users' files as the app sees them. Hrefs under /ServicesPortal/webdav map to real folders:
 * <pre>
 *   /ServicesPortal/webdav                  dataDir/files/USER        (top level: cloud folders only)
 *   /ServicesPortal/webdav/backups/...      dataDir/backups/USER/...  (read-only backup folders)
 *   /ServicesPortal/webdav/sharedWithMe     "shared with me" container (empty until shares exist)
 *   /ServicesPortal/webdav/users            users container            (empty until shares exist)
 *   deleted items                           dataDir/trash/USER/... at the path they had
 * </pre>
 */
final class Drive {
    static final String WEBDAV = "/ServicesPortal/webdav";
    static final String BACKUPS = "backups", SHARED = "sharedWithMe", USERS = "users";
    static final String FILES = "files", TRASH = "trash";

    private final Path data;

    Drive(Path data) {
        this.data = data;
    }

    /** An item as shown (area + decoded path pieces) and where it is kept (null for containers). */
    record Item(String area, List<String> segs, Path file, boolean deleted) {
        boolean folder() {
            return file == null || Files.isDirectory(file);
        }
    }

    Path base(String area, String user) {
        return data.resolve(area).resolve(user);
    }

    /** The item at an href's decoded path pieces; deleted items only when asked for. */
    Item resolve(String user, List<String> segs, boolean withDeleted) throws Rpc.Failure {
        String area = FILES;
        if (!segs.isEmpty() && segs.get(0).equals(BACKUPS)) {
            area = BACKUPS;
            segs = segs.subList(1, segs.size());
        } else if (segs.size() == 1 && (segs.get(0).equals(SHARED) || segs.get(0).equals(USERS))) {
            return new Item(segs.get(0), segs, null, false);
        }
        for (String s : segs)
            if (s.isEmpty() || s.equals(".") || s.equals("..") || s.contains("/") || s.contains("\\"))
                throw new Rpc.Failure(400, "Bad path: " + String.join("/", segs));
        Path live = base(area, user).resolve(String.join("/", segs));
        if (Files.exists(live)) return new Item(area, segs, live, false);
        Path gone = base(TRASH, user).resolve(String.join("/", segs));
        if (withDeleted && area.equals(FILES) && Files.exists(gone)) return new Item(area, segs, gone, true);
        throw new Rpc.Failure(404, "Not found: /" + String.join("/", segs));
    }

    /** Path pieces of a percent-encoded href (as listed), or of a decoded path (upload's fullpath). */
    static List<String> segments(String href, boolean encoded) throws Rpc.Failure {
        if (!href.equals(WEBDAV) && !href.startsWith(WEBDAV + "/")) throw new Rpc.Failure(404, "Not found: " + href);
        List<String> segs = new ArrayList<>();
        for (String s : href.substring(WEBDAV.length()).split("/"))
            if (!s.isEmpty()) segs.add(encoded ? URLDecoder.decode(s.replace("+", "%2B"), UTF_8) : s);
        return segs;
    }

    /** Like Android's Uri.encode: keeps letters, digits and _-!.~'()*, %XX for the rest. */
    static String encode(String s) {
        // A null string throws a NullPointerException here at getBytes, unlike Android's
        // Uri.encode, which returns null for null.
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(UTF_8)) {
            char c = (char) (b & 0xff);
            if (c < 128 && (Character.isLetterOrDigit(c) || "_-!.~'()*".indexOf(c) >= 0)) sb.append(c);
            else sb.append(String.format("%%%02X", b & 0xff));
        }
        return sb.toString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    String href(Item it) {
        StringBuilder sb = new StringBuilder(WEBDAV);
        if (it.area.equals(BACKUPS)) sb.append('/').append(BACKUPS);
        for (String s : it.segs) sb.append('/').append(encode(s));
        return sb.toString();
    }

    /** One FileEntry (protocol.md §5.1). */
    JSONObject entry(String user, String ownerName, Item it) throws IOException, JSONException {
        boolean folder = it.folder(), inFolder = !it.segs.isEmpty(), drive = it.area.equals(FILES);
        boolean stored = drive || it.area.equals(BACKUPS), writable = drive && !it.deleted;
        String href = href(it);
        String name = it.area.equals(SHARED) ? "Shared with Me" : it.area.equals(USERS) ? "Users"
                : inFolder ? it.segs.get(it.segs.size() - 1) : it.area.equals(FILES) ? "webdav" : it.area;
        String scope = it.area.equals(SHARED) ? "SharedContainer" : it.area.equals(USERS) ? "UsersContainer"
                : it.segs.size() > 1 ? "InsideCloudFolder" : drive ? "Personal" : "Backup";
        JSONObject e = new JSONObject()
                .put("isFolder", folder).put("hasLinks", false).put("isShared", false).put("hasWarning", false)
                .put("isDeleted", it.deleted).put("name", name).put("href", href).put("scope", scope)
                .put("permission", drive ? "ReadWrite" : "ReadOnly")
                .put("lastmodified", time(it.file == null ? System.currentTimeMillis() : Files.getLastModifiedTime(it.file).toMillis()));
        if (!folder) {
            e.put("size", Files.size(it.file));
            e.put("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        }
        if (stored && inFolder) {
            String top = it.segs.get(0);
            e.put("cloudFolderInfo", new JSONObject()
                    .put("uid", it.area + "/" + user + "/" + top).put("groupUid", user).put("isShared", false)
                    .put("name", top).put("type", drive ? "Personal" : "Backup")
                    .put("ownerFriendlyName", ownerName).put("ownerUid", user).put("passphraseProtected", false));
        }
        // Sharing and public links come with the later endpoints; until then they are off.
        e.put("actionsAllowed", new JSONObject()
                .put("allowShowDeleted", folder && writable).put("undelete", it.deleted)
                .put("copy", stored && inFolder && !it.deleted).put("move", writable && inFolder)
                .put("_delete", writable && inFolder).put("createFile", writable && folder && inFolder)
                .put("createFolder", writable && folder).put("download", !folder)
                .put("manageSharing", false).put("leaveShare", false).put("versioning", writable && inFolder)
                .put("createPublicLink", false).put("listable", folder).put("previewStatus", PreviewPages.status(it.file)));
        return e;
    }

    /** Children of a folder: live ones, and with includeDeleted the trash at the same path. */
    private List<Item> children(String user, Item dir, boolean withDeleted) throws IOException {
        List<Item> out = new ArrayList<>();
        if (dir.file == null) return out;
        list(dir, dir.file, dir.deleted, out);
        Path gone = base(TRASH, user).resolve(String.join("/", dir.segs));
        if (withDeleted && dir.area.equals(FILES) && !dir.deleted) list(dir, gone, true, out);
        return out;
    }

    private void list(Item dir, Path folder, boolean deleted, List<Item> out) throws IOException {
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = p.getFileName().toString();
                if (name.equals(Versions.VERSIONS) || name.equals(Versions.SNAPSHOTS)) continue;
                // The top level holds cloud folders only; the reserved names are the virtual roots.
                if (dir.segs.isEmpty() && (!Files.isDirectory(p) || (dir.area.equals(FILES)
                        && (name.equals(BACKUPS) || name.equals(SHARED) || name.equals(USERS))))) continue;
                List<String> segs = new ArrayList<>(dir.segs);
                segs.add(name);
                out.add(new Item(dir.area, segs, p, deleted));
            }
        }
    }

    private void collect(String user, Item dir, boolean deep, boolean withDeleted, List<Item> out) throws IOException {
        for (Item it : children(user, dir, withDeleted)) {
            out.add(it);
            if (deep && it.folder()) collect(user, it, true, withDeleted, out);
        }
    }

    /** E10: listing, search, navigation pane; sorted and paged here (protocol.md E10). */
    JSONObject fetchResources(String user, String ownerName, JSONObject p) throws Exception {
        boolean withDeleted = p.optBoolean("includeDeleted");
        Item root;
        List<Item> found = new ArrayList<>();
        if (p.optBoolean("quickNavigationPane")) {
            root = resolve(user, List.of(), false);
            found.add(root);
            found.add(resolve(user, List.of(SHARED), false));
            found.add(resolve(user, List.of(USERS), false));
        } else {
            root = resolve(user, segments(p.optString("root", WEBDAV), true), withDeleted);
            collect(user, root, "Infinity".equalsIgnoreCase(p.optString("depth")), withDeleted, found);
        }
        Set<String> types = new HashSet<>();
        JSONArray t = p.optJSONArray("cloudFolderType");
        for (int i = 0; t != null && i < t.length(); i++) types.add(t.getString(i));
        String search = p.optString("searchCriteria").toLowerCase();

        List<JSONObject> items = new ArrayList<>();
        for (Item it : found) {
            JSONObject e = entry(user, ownerName, it);
            JSONObject cf = e.optJSONObject("cloudFolderInfo");
            if (cf != null && !types.isEmpty() && !types.contains(cf.getString("type"))) continue;
            if (!e.getString("name").toLowerCase().contains(search)) continue;
            if (p.optBoolean("sharedItems") && !e.getBoolean("isShared")) continue;
            items.add(e);
        }
        sort(p, items);

        int start = Math.max(0, p.optInt("start")), limit = p.optInt("limit", 200);
        int end = limit > 0 ? Math.min(items.size(), start + limit) : items.size();
        return new JSONObject()
                .put("root", entry(user, ownerName, root))
                .put("items", new JSONArray(start < end ? items.subList(start, end) : List.of()))
                .put("hasMore", end < items.size()).put("totalCount", items.size()).put("errorType", "");
    }

    /** E15: a live file that can be read is "OK". */
    JSONObject preVerifyDownload(String user, JSONObject p) throws Exception {
        try {
            Item it = resolve(user, segments(p.optString("href"), true), false);
            if (!it.folder() && Files.isReadable(it.file)) return new JSONObject().put("rc", "OK");
            return new JSONObject().put("rc", "NotAFile").put("msg", "Not a file: " + p.optString("href"));
        } catch (Rpc.Failure f) {
            return new JSONObject().put("rc", "NotFound").put("msg", f.getMessage());
        }
    }

    /** E16: the file behind a listed href. */
    Path download(String user, String href) throws Rpc.Failure {
        Item it = resolve(user, segments(href, true), false);
        if (it.folder()) throw new Rpc.Failure(404, "Not a file: " + href);
        return it.file;
    }

    /** E17: writes the file named by the decoded "fullpath" part; the reply's rc is "0" on success. */
    String upload(String user, byte[] body, String contentType) throws IOException {
        String boundary = contentType == null ? "" : contentType.replaceFirst(".*boundary=", "");
        byte[] b = concat("\r\n".getBytes(UTF_8), body), delim = ("\r\n--" + boundary).getBytes(UTF_8);
        String fullpath = null;
        byte[] content = null;
        for (int at = indexOf(b, delim, 0); at >= 0 && b.length > at + delim.length + 1 && b[at + delim.length] != '-'; ) {
            int head = at + delim.length + 2, headEnd = indexOf(b, "\r\n\r\n".getBytes(UTF_8), head);
            int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String headers = new String(b, head, headEnd - head, UTF_8);
            if (headers.contains("name=\"fullpath\"")) fullpath = new String(b, headEnd + 4, next - headEnd - 4, UTF_8);
            if (headers.contains("name=\"file\"")) content = Arrays.copyOfRange(b, headEnd + 4, next);
            at = next;
        }
        if (fullpath == null || content == null) return Rpc.rcXml("400", "Missing fullpath or file");
        try {
            List<String> segs = segments(fullpath, false);
            if (segs.isEmpty()) return Rpc.rcXml("400", "No file name");
            Item parent = resolve(user, segs.subList(0, segs.size() - 1), false);
            if (!parent.area.equals(FILES) || !parent.folder()) return Rpc.rcXml("403", "Cannot write here: " + fullpath);
            if (parent.segs.isEmpty()) return Rpc.rcXml("403", "Files belong inside a cloud folder");
            Path target = parent.file.resolve(segs.get(segs.size() - 1));
            if (Files.isDirectory(target)) return Rpc.rcXml("409", "A folder has this name: " + fullpath);
            Files.write(target, content);
            return Rpc.rcXml("0", "OK");
        } catch (Rpc.Failure f) {
            return Rpc.rcXml(String.valueOf(f.status), f.getMessage());
        }
    }

    /** Bytes in the user's cloud drive and backups (E6 userStats.foldersSize). */
    long usage(String user) throws IOException {
        long sum = 0;
        for (String area : List.of(FILES, BACKUPS)) {
            if (!Files.isDirectory(base(area, user))) continue;
            try (Stream<Path> all = Files.walk(base(area, user))) {
                sum += all.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
            }
        }
        return sum;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Orders a listing as the request's first sort field says (name, size or lastmodified), then by name. */
    static void sort(JSONObject p, List<JSONObject> items) throws Exception {
        JSONObject sort = p.optJSONArray("sort") != null ? p.getJSONArray("sort").optJSONObject(0) : null;
        String field = sort == null ? "name" : sort.optString("field", "name");
        Comparator<JSONObject> byName = Comparator.comparing(e -> e.optString("name").toLowerCase());
        Comparator<JSONObject> order = field.equals("size") ? Comparator.comparingLong((JSONObject e) -> e.optLong("size"))
                : field.equals("lastmodified") ? Comparator.comparing((JSONObject e) -> e.optString("lastmodified")) : byName;
        order = order.thenComparing(byName);
        items.sort(sort == null || sort.optBoolean("ascending", true) ? order : order.reversed());
    }
}
