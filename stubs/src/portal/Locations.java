/*
 * Wraps the fetchResources command already in the map, so register captures whichever wrapper is
 * there at that moment and anything registered later sits outside it. Roots in the shared-with-me
 * or users area are listed from other users' drives, given read-only actions and the share's
 * access. Backups listings mark and gate passphrase-protected folders. sharedItems requests keep
 * only shared or linked entries, and all other requests go straight to the wrapped command. The
 * static hooks write passphrases, shares and admin flags into Store documents that fetch reads
 * back. Every listing ends in page, which applies start and limit and sets hasMore and totalCount.
 */
package portal;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The browse locations beyond the user's own drive (protocol.md E10): what others share with the
 * user, what the user shares, passphrase-protected backup folders and the users' folders.
 * <pre>
 *   /ServicesPortal/webdav/sharedWithMe/OWNER/PATH   OWNER's item PATH, shared with the user (shares.json)
 *   /ServicesPortal/webdav/users/NAME/PATH           NAME's drive, listed for admins (users.json "admin")
 *   sharedItems at /ServicesPortal/webdav            the items the user shares or links to
 *   passphrases.json {"USER/FOLDER": "..."}          a backup folder answers PassphraseRequire without it
 * </pre>
 */
final class Locations {
    private final Store store;
    private final Drive drive;
    private final StubPortal.Command listing;

    private Locations(Store store, Drive drive, StubPortal.Command listing) {
        this.store = store;
        this.drive = drive;
        this.listing = listing;
    }

    /** Wraps fetchResources (after the other wrappers) with the locations above. */
    static void register(Map<String, StubPortal.Command> commands, Store store, Drive drive) {
        Locations l = new Locations(store, drive, commands.get("fetchResources"));
        commands.put("fetchResources", l::fetch);
    }

    /** Hook: a backup folder of the user that opens only with this passphrase (null: none). */
    static void protect(Store store, String user, String folder, String passphrase) throws Exception {
        if (passphrase == null) store.doc("passphrases").remove(user + "/" + folder);
        else store.doc("passphrases").put(user + "/" + folder, passphrase);
        store.save("passphrases");
    }

    /** Hook: the owner shares PATH (decoded, below the drive root) with another user, as the app does (E27, E24, E25). */
    static void share(Map<String, StubPortal.Command> commands, String owner, String path, String invitee, String access) throws Exception {
        String href = Drive.WEBDAV;
        for (String s : path.split("/")) if (!s.isEmpty()) href += "/" + Drive.encode(s);
        JSONArray found = ((JSONObject) commands.get("searchCollaborationMembers").run(new StubPortal.Call(owner, "",
                new JSONObject().put("searchTerm", invitee).put("searchType", "users").put("countLimit", 25)))).getJSONArray("objects");
        JSONObject who = null;
        for (int i = 0; i < found.length(); i++) if (invitee.equals(found.getJSONObject(i).optString("name"))) who = found.getJSONObject(i);
        if (who == null) throw new IllegalArgumentException("No such user: " + invitee);
        JSONArray shares = ((JSONObject) commands.get("listShares").run(new StubPortal.Call(owner, "", href))).getJSONArray("shares");
        shares.put(new JSONObject().put("invitee", who).put("accessMode", access));
        commands.get("shareResource").run(new StubPortal.Call(owner, "", new JSONObject().put("url", href).put("shares", shares)));
    }

    /** Hook: an admin sees the other users' folders in the users container. */
    static void admin(Store store, String user, boolean admin) throws Exception {
        store.doc("users").getJSONObject(user).put("admin", admin);
        store.save("users");
    }

    // ---- the listing ----

    /** An item of someone's drive as the user reaches it: under PREFIX/OWNER, with the given access. */
    private record Target(String prefix, String owner, Drive.Item item, String access) {
    }

    private Object fetch(StubPortal.Call c) throws Exception {
        JSONObject p = (JSONObject) c.param();
        List<String> segs = p.optBoolean("quickNavigationPane") ? List.of() : Drive.segments(p.optString("root", Drive.WEBDAV), true);
        String area = segs.isEmpty() ? "" : segs.get(0);
        if (area.equals(Drive.SHARED) || area.equals(Drive.USERS)) return others(c.user(), p, segs);
        JSONObject all = new JSONObject(p.toString()).put("start", 0).put("limit", 0).put("sharedItems", false);
        if (area.equals(Drive.BACKUPS)) return backups(c.user(), p, segs, (JSONObject) listing.run(new StubPortal.Call(c.user(), c.path(), all)));
        if (!p.optBoolean("sharedItems")) return listing.run(c);
        JSONObject out = (JSONObject) listing.run(new StubPortal.Call(c.user(), c.path(), all));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject e : list(out.getJSONArray("items"))) if (e.optBoolean("isShared") || e.optBoolean("hasLinks")) items.add(e);
        return page(p, out, items);
    }

    /** Backups: the protected folders say so, and open only with their passphrase. */
    private JSONObject backups(String user, JSONObject p, List<String> segs, JSONObject out) throws Exception {
        List<JSONObject> entries = list(out.getJSONArray("items"));
        entries.add(out.getJSONObject("root"));
        for (JSONObject e : entries) {
            JSONObject cf = e.optJSONObject("cloudFolderInfo");
            if (cf != null) cf.put("passphraseProtected", passphrase(user, cf.getString("name")) != null);
        }
        entries.remove(entries.size() - 1);
        if (segs.size() > 1 && !unlocked(user, segs.get(1), p)) {
            return page(p, out.put("errorType", "PassphraseRequire"), List.of());
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject e : entries) {
            List<String> at = Drive.segments(e.getString("href"), true);
            if (at.size() < 3 || unlocked(user, at.get(1), p)) items.add(e);
        }
        return page(p, out, items);
    }

    private String passphrase(String user, String folder) throws Exception {
        return store.doc("passphrases").optString(user + "/" + folder, null);
    }

    private boolean unlocked(String user, String folder, JSONObject p) throws Exception {
        String wanted = passphrase(user, folder);
        return wanted == null || wanted.equals(p.optString("passphrase", null));
    }

    /** Shared with me and the users' folders: the container, or an item of another user's drive. */
    private JSONObject others(String user, JSONObject p, List<String> segs) throws Exception {
        String prefix = Drive.WEBDAV + "/" + segs.get(0);
        boolean shared = segs.get(0).equals(Drive.SHARED), deep = "Infinity".equalsIgnoreCase(p.optString("depth"));
        JSONObject root;
        List<Target> found = new ArrayList<>();
        if (segs.size() == 1) {
            root = drive.entry(user, name(user), drive.resolve(user, segs, false));
            List<Target> tops = shared ? sharedWith(user) : new ArrayList<>();
            if (!shared && users().getJSONObject(user).optBoolean("admin")) {
                for (Iterator<String> it = users().keys(); it.hasNext(); ) {
                    String other = it.next();
                    if (!other.equals(user)) tops.add(new Target(prefix, other, new Drive.Item(Drive.FILES, List.of(), drive.base(Drive.FILES, other), false), "ReadOnly"));
                }
            }
            for (Target t : tops) {
                found.add(t);
                if (deep) children(t, true, found);
            }
        } else {
            String owner = segs.get(1);
            Drive.Item item = drive.resolve(owner, segs.subList(2, segs.size()), false);
            Target target = shared ? covering(user, owner, item) : users().getJSONObject(user).optBoolean("admin") && users().has(owner) && !owner.equals(user)
                    ? new Target(prefix, owner, item, "ReadOnly") : null;
            if (target == null) throw new Rpc.Failure(404, "Not found: " + String.join("/", segs));
            root = entry(target);
            children(target, deep, found);
        }
        String search = p.optString("searchCriteria").toLowerCase();
        List<JSONObject> items = new ArrayList<>();
        for (Target t : found) {
            JSONObject e = entry(t);
            if (e.getString("name").toLowerCase().contains(search)) items.add(e);
        }
        Drive.sort(p, items);
        return page(p, new JSONObject().put("root", root).put("errorType", ""), items);
    }

    /** The items others share with the user (directly or through a group), live and not expired. */
    private List<Target> sharedWith(String user) throws Exception {
        List<Target> out = new ArrayList<>();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject all = store.doc("shares");
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            String key = keys.next();
            int space = key.indexOf(' ');
            String owner = key.substring(0, space);
            JSONArray shares = all.getJSONObject(key).getJSONArray("shares");
            for (int i = 0; i < shares.length(); i++) {
                JSONObject s = shares.getJSONObject(i), who = s.getJSONObject("invitee");
                boolean mine = who.optString("type").equals("user") ? user.equals(who.optString("name"))
                        : who.optString("type").equals("group") && store.doc("groups").optJSONObject(who.optString("name")) != null
                        && store.doc("groups").getJSONObject(who.getString("name")).optString("members").contains(JSONObject.quote(user));
                if (!mine || s.optString("accessMode").equals("None") || (s.has("expiration") && s.getString("expiration").compareTo(today) < 0)) continue;
                try {
                    out.add(new Target(Drive.WEBDAV + "/" + Drive.SHARED, owner, drive.resolve(owner, Drive.segments(key.substring(space + 1), true), false), s.getString("accessMode")));
                } catch (Rpc.Failure gone) {
                    // the shared item was deleted or moved
                }
            }
        }
        return out;
    }

    /** The share that reaches the owner's item for the user: the item itself or a folder above it. */
    private Target covering(String user, String owner, Drive.Item item) throws Exception {
        for (Target t : sharedWith(user)) {
            List<String> top = t.item().segs(), at = item.segs();
            if (t.owner().equals(owner) && at.size() >= top.size() && at.subList(0, top.size()).equals(top))
                return new Target(t.prefix(), owner, item, t.access());
        }
        return null;
    }

    private void children(Target t, boolean deep, List<Target> out) throws Exception {
        if (!t.item().folder() || !Files.isDirectory(t.item().file())) return;
        try (Stream<Path> files = Files.list(t.item().file())) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String name = f.getFileName().toString();
                if (t.item().segs().isEmpty() && (!Files.isDirectory(f) || List.of(Drive.BACKUPS, Drive.SHARED, Drive.USERS).contains(name))) continue;
                List<String> segs = new ArrayList<>(t.item().segs());
                segs.add(name);
                Target child = new Target(t.prefix(), t.owner(), new Drive.Item(Drive.FILES, segs, f, false), t.access());
                out.add(child);
                if (deep) children(child, true, out);
            }
        }
    }

    /** The owner's entry, addressed under the location's prefix, with the share's access; read-only here. */
    private JSONObject entry(Target t) throws Exception {
        JSONObject e;
        String href = t.prefix() + "/" + Drive.encode(t.owner());
        if (t.item().segs().isEmpty()) {
            e = drive.entry(t.owner(), name(t.owner()), t.item()).put("name", name(t.owner())).put("scope", "UsersFoldersContainer");
        } else {
            e = drive.entry(t.owner(), name(t.owner()), t.item());
            href += drive.href(t.item()).substring(Drive.WEBDAV.length());
        }
        boolean file = !t.item().folder();
        e.put("href", href).put("permission", t.access()).put("isShared", t.prefix().endsWith(Drive.SHARED));
        e.put("actionsAllowed", new JSONObject().put("allowShowDeleted", false).put("undelete", false).put("copy", false)
                .put("move", false).put("_delete", false).put("createFile", false).put("createFolder", false)
                .put("download", file && !t.access().equals("PreviewOnly")).put("manageSharing", false)
                .put("leaveShare", false).put("versioning", false).put("createPublicLink", false).put("listable", !file));
        return e;
    }

    // ---- helpers ----

    private JSONObject users() throws Exception {
        return store.doc("users");
    }

    private String name(String user) throws Exception {
        JSONObject u = users().getJSONObject(user);
        return u.optString("firstName") + " " + u.optString("lastName");
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    /** The page asked for (start, limit; 0 = all) of the items, with hasMore and totalCount. */
    private static JSONObject page(JSONObject p, JSONObject out, List<JSONObject> items) throws Exception {
        int start = Math.max(0, p.optInt("start")), limit = p.optInt("limit", 200);
        int end = limit > 0 ? Math.min(items.size(), start + limit) : items.size();
        return out.put("items", new JSONArray(start < end ? items.subList(start, end) : List.of()))
                .put("hasMore", end < items.size()).put("totalCount", items.size());
    }
}
