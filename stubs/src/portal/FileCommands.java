/*
 * Adds file-action commands to a shared command map and wraps three handlers already in it:
 * fetchResources, so listings gain lastActionBy and leaveShare fields, and restoreResources and
 * getTaskStatus, which are handled here only for deleted items and for tasks carrying a "job" (or
 * when no earlier handler exists) and otherwise passed on. A copy, move, delete or restore request
 * is checked by start from its resume index and saved as a task in the store's tasks document.
 * Each later step call carries out at most one listed item on disk, records the action and saves
 * the tasks document again.
 */
package portal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acting on items: makeCollection (E11); copyResources, moveResources, deleteResources and
 * restoreResources of deleted items (E12) as server tasks that getTaskStatus (E13) advances one
 * item per call, stopping at a name that exists with errorType "conflict" and a cursor; the command
 * sent again with startFrom (E14) goes on from there with the handler chosen ("Rename" = keep both
 * under the suggested name, "Replace", "Skip"; for that item, or with fileMoveConflictResolutaion
 * for all); leaveShare (E29). Tasks live in tasks.json beside finished ones of other commands, with
 * their progress under "job"; actions.json holds the last action on an href ("Create" for new
 * folders and copies, "Modify" after a move), which listings show as lastActionBy, deleted items as
 * "Delete".
 */
final class FileCommands {
    private static final String INVALID = ".*[\\\\*<>/:|\"?].*";

    private final Store store;
    private final Drive drive;

    private FileCommands(Store store, Drive drive) {
        this.store = store;
        this.drive = drive;
    }

    /** Adds the commands; restoreResources and getTaskStatus of other items go to those already there. */
    static void register(Map<String, StubPortal.Command> commands, Store store, Drive drive) {
        FileCommands f = new FileCommands(store, drive);
        StubPortal.Command listing = commands.get("fetchResources"), restore = commands.get("restoreResources");
        StubPortal.Command status = commands.get("getTaskStatus");
        commands.put("fetchResources", c -> f.lastActions(c.user(), (JSONObject) listing.run(c)));
        commands.put("makeCollection", c -> f.makeCollection(c.user(), (JSONObject) c.param()));
        for (String op : List.of("copyResources", "moveResources", "deleteResources"))
            commands.put(op, c -> f.start(c.user(), op, (JSONObject) c.param()));
        commands.put("restoreResources", c -> restore == null || f.deleted(c.user(), (JSONObject) c.param())
                ? f.start(c.user(), "restoreResources", (JSONObject) c.param()) : restore.run(c));
        commands.put("getTaskStatus", c -> {
            JSONObject task = store.doc("tasks").optJSONObject(String.valueOf(c.param()));
            return task != null && task.has("job") || status == null ? f.step(String.valueOf(c.param())) : status.run(c);
        });
        commands.put("leaveShare", c -> f.leaveShare(c.user(), c.param()));
    }

    // ---- E11 ----

    private Object makeCollection(String user, JSONObject p) throws Exception {
        String name = p.optString("name");
        if (name.isBlank() || name.matches(INVALID) || name.equals(".") || name.equals(".."))
            throw new Rpc.Failure(400, "Invalid folder name: " + name);
        Drive.Item parent = drive.resolve(user, Drive.segments(p.optString("parentPath"), true), false);
        if (!parent.area().equals(Drive.FILES) || !parent.folder()) throw new Rpc.Failure(403, "Cannot create a folder here");
        Path folder = parent.file().resolve(name);
        if (Files.exists(folder)) throw new Rpc.Failure(409, "An item named " + name + " exists here");
        Files.createDirectory(folder);
        record(user, folder, "Create");
        return null;
    }

    // ---- E12 ----

    /** Whether every src of a restore is a deleted item (not a version). */
    private boolean deleted(String user, JSONObject p) throws Exception {
        JSONArray urls = p.optJSONArray("urls");
        for (int i = 0; urls != null && i < urls.length(); i++)
            if (!Files.exists(trash(user, Drive.segments(urls.getJSONObject(i).optString("src"), true)))) return false;
        return true;
    }

    private Path trash(String user, List<String> segs) throws Rpc.Failure {
        for (String s : segs) if (s.equals("..") || s.equals(".")) throw new Rpc.Failure(400, "Bad path");
        return drive.base(Drive.TRASH, user).resolve(String.join("/", segs));
    }

    /** Checks the request from the item it resumes at and keeps it as a task that has not begun; the reply is its id. */
    private String start(String user, String command, JSONObject p) throws Exception {
        JSONArray urls = p.optJSONArray("urls") == null ? new JSONArray() : p.getJSONArray("urls");
        JSONObject from = p.optJSONObject("startFrom");
        for (int i = from == null ? 0 : Integer.parseInt(from.optString("index", "0")); i < urls.length(); i++) {
            JSONObject pair = urls.getJSONObject(i);
            List<String> src = Drive.segments(pair.optString("src"), true);
            if (command.equals("restoreResources")) {
                if (!Files.exists(trash(user, src))) throw new Rpc.Failure(404, "Not a deleted item: " + pair.optString("src"));
                continue;
            }
            Drive.Item it = drive.resolve(user, src, false);
            if (!it.area().equals(Drive.FILES) || it.segs().isEmpty()) throw new Rpc.Failure(403, "Cannot change " + pair.optString("src"));
            if (command.equals("deleteResources")) continue;
            Drive.Item to = target(user, pair.optString("dest"));
            if (!it.folder() && to.segs().isEmpty()) throw new Rpc.Failure(403, "Files belong inside a cloud folder");
            if (it.folder() && to.file().startsWith(it.file())) throw new Rpc.Failure(400, "A folder cannot go into itself");
        }
        JSONObject job = new JSONObject().put("command", command).put("user", user).put("urls", urls);
        JSONObject status = new JSONObject().put("percentage", 0).put("errorType", "").put("filesProcessed", 0)
                .put("totalFiles", urls.length()).put("fileInProgress", "");
        if (from != null) {
            int first = Integer.parseInt(from.optString("index", "0"));
            job.put("next", first).put("first", first).put("skipHandler", from.optString("skipHandler"));
            JSONArray all = from.optJSONArray("fileMoveConflictResolutaion");
            if (all != null && all.length() > 0) job.put("allHandler", all.getJSONObject(0).optString("handler"));
            status.put("filesProcessed", Integer.parseInt(from.optString("filesProcessed", "0")));
        }
        String id = String.valueOf(store.doc("tasks").length() + 1);
        store.doc("tasks").put(id, status.put("job", job));
        store.save("tasks");
        return id;
    }

    /** The parent folder of a dest (encoded folder href + "/" + plain name): a live folder of the drive. */
    private Drive.Item target(String user, String dest) throws Exception {
        int slash = dest.lastIndexOf('/');
        String name = dest.substring(slash + 1);
        if (name.isBlank() || name.matches(INVALID)) throw new Rpc.Failure(400, "Invalid name: " + name);
        Drive.Item to = drive.resolve(user, Drive.segments(dest.substring(0, slash), true), false);
        if (!to.area().equals(Drive.FILES) || !to.folder()) throw new Rpc.Failure(403, "Cannot write into " + dest.substring(0, slash));
        return to;
    }

    /** E13: does the next item of the task, or stops at a conflict; answers the status. */
    private JSONObject step(String id) throws Exception {
        JSONObject status = store.doc("tasks").getJSONObject(id), job = status.optJSONObject("job");
        if (job != null && status.optString("errorType").isEmpty() && status.getInt("percentage") < 100) {
            String user = job.getString("user"), command = job.getString("command");
            JSONArray urls = job.getJSONArray("urls");
            int next = job.optInt("next");
            if (next < urls.length()) {
                JSONObject pair = urls.getJSONObject(next);
                List<String> segs = Drive.segments(pair.getString("src"), true);
                Path src = command.equals("restoreResources") ? trash(user, segs) : drive.base(Drive.FILES, user).resolve(String.join("/", segs));
                Path dst = command.equals("deleteResources") ? trash(user, segs)
                        : command.equals("restoreResources") ? drive.base(Drive.FILES, user).resolve(String.join("/", segs))
                        : target(user, pair.getString("dest")).file().resolve(pair.getString("dest").substring(pair.getString("dest").lastIndexOf('/') + 1));
                String handler = next == job.optInt("first", -1) ? job.optString("skipHandler") : "";
                if (handler.isEmpty()) handler = job.optString("allHandler");
                boolean delete = command.equals("deleteResources"), copy = command.equals("copyResources");
                boolean taken = !delete && Files.exists(dst) && (copy || !dst.equals(src));
                if (taken && handler.isEmpty()) {
                    status.put("errorType", "conflict").put("cursor", new JSONObject()
                            .put("destResource", new JSONObject().put("isFolder", Files.isDirectory(dst)).put("name", dst.getFileName().toString()))
                            .put("newSuggestedName", free(dst).getFileName().toString())
                            .put("index", next).put("filesProcessed", status.getInt("filesProcessed")));
                } else {
                    if (taken && handler.equals("Rename")) dst = free(dst);
                    else if (taken && handler.equals("Replace") && !dst.equals(src) || delete) remove(dst);
                    if (!taken || !handler.equals("Skip")) {
                        Files.createDirectories(dst.getParent());
                        if (copy) copy(src, dst);
                        else Files.move(src, dst, StandardCopyOption.ATOMIC_MOVE);
                        if (!delete) record(user, dst, copy ? "Create" : "Modify");
                        status.put("filesProcessed", status.getInt("filesProcessed") + 1).put("fileInProgress", dst.getFileName().toString());
                    }
                    job.put("next", ++next);
                }
            }
            if (status.optString("errorType").isEmpty())
                status.put("percentage", urls.length() == 0 ? 100 : 100 * Math.min(next, urls.length()) / urls.length());
            store.save("tasks");
        }
        JSONObject shown = new JSONObject(status.toString());
        shown.remove("job");
        return shown;
    }

    /** The first of NAME, NAME (1), NAME (2)… (before the extension of a file) that is free. */
    private static Path free(Path taken) {
        String name = taken.getFileName().toString();
        int dot = Files.isDirectory(taken) || name.lastIndexOf('.') <= 0 ? name.length() : name.lastIndexOf('.');
        Path p = taken;
        for (int n = 1; Files.exists(p); n++) p = taken.resolveSibling(name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        return p;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()));
        }
    }

    private static void remove(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> all = Files.walk(p)) {
            for (Path q : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }

    // ---- last actions ----

    private void record(String user, Path file, String action) throws Exception {
        store.doc("actions").put(user + " " + drive.base(Drive.FILES, user).relativize(file), action);
        store.save("actions");
    }

    /** Listings: lastActionBy on the user's own items; leaveShare on items shared with the user by a share of her own. */
    private JSONObject lastActions(String user, JSONObject listing) throws Exception {
        JSONObject u = store.doc("users").getJSONObject(user);
        String name = (u.optString("firstName") + " " + u.optString("lastName")).trim();
        JSONArray items = listing.getJSONArray("items");
        for (int i = -1; i < items.length(); i++) {
            JSONObject e = i < 0 ? listing.getJSONObject("root") : items.getJSONObject(i);
            List<String> segs = Drive.segments(e.getString("href"), true);
            if (segs.isEmpty() || !e.has("actionsAllowed")) continue;
            if (segs.get(0).equals(Drive.SHARED)) {
                e.getJSONObject("actionsAllowed").put("leaveShare", !shares(user, e.getString("href")).isEmpty());
            } else if (e.has("cloudFolderInfo") && !segs.get(0).equals(Drive.BACKUPS) && !segs.get(0).equals(Drive.USERS)) {
                String action = store.doc("actions").optString(user + " " + String.join("/", segs), "Modify");
                e.put("lastActionBy", new JSONObject().put("user", name).put("action", e.optBoolean("isDeleted") ? "Delete" : action));
            }
        }
        return listing;
    }

    // ---- E29 ----

    /**
     * The shares (in shares.json, kept under "OWNER HREF") that give the user an item of the
     * shared-with-me container (/ServicesPortal/webdav/sharedWithMe/OWNER/PATH) by her own name.
     */
    private List<JSONObject> shares(String user, String href) throws Exception {
        List<String> segs = Drive.segments(href, true);
        List<JSONObject> out = new ArrayList<>();
        if (segs.size() < 3 || !segs.get(0).equals(Drive.SHARED)) return out;
        String prefix = Drive.WEBDAV + "/" + Drive.SHARED + "/" + Drive.encode(segs.get(1));
        JSONObject shared = store.doc("shares").optJSONObject(segs.get(1) + " " + Drive.WEBDAV + href.substring(prefix.length()));
        JSONArray all = shared == null ? new JSONArray() : shared.getJSONArray("shares");
        for (int i = 0; i < all.length(); i++) {
            JSONObject who = all.getJSONObject(i).getJSONObject("invitee");
            if (who.optString("type").equals("user") && who.optString("name").equals(user)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** E29: the user's own shares of the listed items end; the owners keep the others. */
    private Object leaveShare(String user, Object param) throws Exception {
        JSONArray hrefs = param instanceof JSONArray ? (JSONArray) param : new JSONArray().put(param);
        for (int i = 0; i < hrefs.length(); i++)
            if (shares(user, hrefs.getString(i)).isEmpty()) throw new Rpc.Failure(404, "Not shared with you: " + hrefs.getString(i));
        for (int i = 0; i < hrefs.length(); i++) {
            List<JSONObject> mine = shares(user, hrefs.getString(i));
            List<String> segs = Drive.segments(hrefs.getString(i), true);
            String prefix = Drive.WEBDAV + "/" + Drive.SHARED + "/" + Drive.encode(segs.get(1));
            JSONArray all = store.doc("shares").getJSONObject(segs.get(1) + " " + Drive.WEBDAV + hrefs.getString(i).substring(prefix.length())).getJSONArray("shares");
            for (int j = all.length() - 1; j >= 0; j--) if (mine.contains(all.getJSONObject(j))) all.remove(j);
        }
        store.save("shares");
        return null;
    }
}
