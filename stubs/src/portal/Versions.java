package portal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Previous versions of files (E19) and snapshots of folders (E20), kept as real copies inside the
 * drive in hidden folders, which listings leave out but hrefs reach (download, copy):
 * <pre>
 *   FOLDER/.versions/NAME/MILLIS/NAME     the file NAME as it was at MILLIS
 *   CLOUD/.snapshots/MILLIS/...           the cloud folder CLOUD's tree as it was at MILLIS
 * </pre>
 */
final class Versions {
    static final String VERSIONS = ".versions", SNAPSHOTS = ".snapshots";

    private Versions() {
    }

    /** Keeps a file's content as a version, or (a folder) its cloud folder's tree as a snapshot. */
    static void keep(Path drive, String path, long millis) throws IOException {
        Path file = drive.resolve(path);
        if (Files.isDirectory(file)) {
            Path cloud = drive.resolve(drive.relativize(file).getName(0));
            copyTree(cloud, cloud.resolve(SNAPSHOTS).resolve(String.valueOf(millis)), millis);
        } else {
            Path copy = file.resolveSibling(VERSIONS).resolve(file.getFileName()).resolve(String.valueOf(millis)).resolve(file.getFileName());
            Files.createDirectories(copy.getParent());
            Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
            Files.setLastModifiedTime(copy, FileTime.fromMillis(millis));
        }
    }

    private static void copyTree(Path from, Path to, long millis) throws IOException {
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.getFileName().toString().startsWith(".")) continue;
                if (Files.isDirectory(p)) copyTree(p, to.resolve(p.getFileName().toString()), millis);
                else Files.copy(p, to.resolve(p.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.setLastModifiedTime(to, FileTime.fromMillis(millis));
    }

    /** The stamps (epoch ms) kept in a folder of versions or snapshots, oldest first. */
    private static List<Long> stamps(Path dir) throws IOException {
        List<Long> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.getFileName().toString().matches("[0-9]+")) out.add(Long.parseLong(p.getFileName().toString()));
            }
        }
        out.sort(null);
        return out;
    }

    /** E19: the kept versions oldest first, the live file last; none while no version is kept. */
    static JSONArray list(Drive drive, String user, String modifier, String href) throws Exception {
        Drive.Item it = drive.resolve(user, Drive.segments(href, true), false);
        if (it.folder()) throw new Rpc.Failure(400, "Not a file: " + href);
        String name = it.file().getFileName().toString();
        JSONArray out = new JSONArray();
        for (long millis : stamps(it.file().resolveSibling(VERSIONS).resolve(name))) {
            String url = href.substring(0, href.lastIndexOf('/')) + "/" + VERSIONS + "/" + Drive.encode(name) + "/" + millis + "/" + Drive.encode(name);
            Path copy = it.file().resolveSibling(VERSIONS).resolve(name).resolve(String.valueOf(millis)).resolve(name);
            out.put(version(url, modifier, true, Files.size(copy), millis));
        }
        return out.length() == 0 ? out : out.put(version(href, modifier, false, Files.size(it.file()), Files.getLastModifiedTime(it.file()).toMillis()));
    }

    private static JSONObject version(String url, String modifier, boolean restorable, long size, long millis) throws Exception {
        return new JSONObject().put("timestamp", Drive.time(millis)).put("fullUrl", url).put("modifier", modifier)
                .put("restorable", restorable).put("deleted", false).put("getcontentlength", size).put("fileRelativeTime", millis);
    }

    /**
     * E20: the live folder first, then the snapshots of its cloud folder that hold it, newest first
     * (none while no snapshot holds it); a folder inside a snapshot stands for the live one.
     */
    static JSONArray snapshots(Drive drive, String user, String href) throws Exception {
        List<String> segs = new ArrayList<>(Drive.segments(href, true));
        if (segs.size() > 2 && segs.get(1).equals(SNAPSHOTS)) segs.subList(1, 3).clear();
        Drive.Item it = drive.resolve(user, segs, false);
        if (!it.folder() || !it.area().equals(Drive.FILES) || segs.isEmpty()) throw new Rpc.Failure(400, "No snapshots of " + href);
        Path cloud = drive.base(Drive.FILES, user).resolve(segs.get(0));
        StringBuilder rel = new StringBuilder();
        for (String s : segs.subList(1, segs.size())) rel.append('/').append(Drive.encode(s));
        String url = Drive.WEBDAV + "/" + Drive.encode(segs.get(0));
        JSONArray out = new JSONArray().put(new JSONObject().put("current", true).put("url", url).put("path", rel.toString())
                .put("calculatedTimestamp", Drive.time(Files.getLastModifiedTime(it.file()).toMillis())));
        List<Long> stamps = stamps(cloud.resolve(SNAPSHOTS));
        for (int i = stamps.size() - 1; i >= 0; i--) {
            Path snap = cloud.resolve(SNAPSHOTS).resolve(String.valueOf(stamps.get(i)));
            if (!Files.isDirectory(snap.resolve(String.join("/", segs.subList(1, segs.size()))))) continue;
            out.put(new JSONObject().put("url", url + "/" + SNAPSHOTS + "/" + stamps.get(i)).put("path", rel.toString())
                    .put("calculatedTimestamp", Drive.time(stamps.get(i))));
        }
        return out.length() > 1 ? out : new JSONArray();
    }

    /**
     * E12 restoreResources of versions' hrefs: each live file is kept as a version, the version's
     * content becomes the live file. Returns the task's status (E13), done at once.
     */
    static JSONObject restore(Drive drive, String user, JSONObject param) throws Exception {
        JSONArray urls = param.optJSONArray("urls");
        String name = "";
        for (int i = 0; urls != null && i < urls.length(); i++) {
            String src = urls.getJSONObject(i).optString("src");
            List<String> segs = Drive.segments(src, true);
            int n = segs.size();
            if (n < 4 || !segs.get(n - 4).equals(VERSIONS) || !segs.get(n - 3).equals(segs.get(n - 1)))
                throw new Rpc.Failure(400, "Not a version: " + src);
            Path copy = drive.resolve(user, segs, false).file();
            Path live = copy.getParent().getParent().getParent().resolveSibling(name = segs.get(n - 1));
            if (Files.exists(live)) keep(live.getParent(), name, Files.getLastModifiedTime(live).toMillis());
            Files.copy(copy, live, StandardCopyOption.REPLACE_EXISTING);
        }
        int done = urls == null ? 0 : urls.length();
        return new JSONObject().put("percentage", 100).put("errorType", "").put("filesProcessed", done)
                .put("totalFiles", done).put("fileInProgress", name);
    }

    /** A finished server task: its status is kept under a new id for getTaskStatus (E13). */
    static String task(Store store, JSONObject status) throws Exception {
        String id = String.valueOf(store.doc("tasks").length() + 1);
        store.doc("tasks").put(id, status);
        store.save("tasks");
        return id;
    }
}
