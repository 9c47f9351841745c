package portal;

import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/** E18 and the refusal of uploads (E17), for the jobs that move files between the app and a drive. */
final class Transfers {
    private Transfers() {
    }

    /**
     * E18: for each {folderUID, path} the file's time, "OK" while it is a live file of that cloud
     * folder, "NotFound" otherwise; path is echoed as sent.
     */
    static JSONArray lastModified(Drive drive, String user, Object param) throws Exception {
        JSONArray files = param instanceof JSONArray ? (JSONArray) param : new JSONArray().put(param);
        JSONArray out = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i), r = new JSONObject().put("path", f.optString("path"));
            try {
                Drive.Item it = drive.resolve(user, Drive.segments(f.optString("path"), true), false);
                JSONObject cf = drive.entry(user, "", it).optJSONObject("cloudFolderInfo");
                if (it.folder() || cf == null || !cf.getString("uid").equals(f.optString("folderUID"))) {
                    throw new Rpc.Failure(404, "Not a file of " + f.optString("folderUID"));
                }
                out.put(r.put("lastModified", Drive.time(Files.getLastModifiedTime(it.file()).toMillis())).put("status", "OK"));
            } catch (Rpc.Failure e) {
                out.put(r.put("status", "NotFound"));
            }
        }
        return out;
    }

    /** E17, unless the portal's settings hold an "uploadRefusal" message: then rc 1 with it. */
    static String upload(Drive drive, JSONObject settings, String user, byte[] body, String contentType) throws Exception {
        String refusal = settings.optString("uploadRefusal", "");
        return refusal.isEmpty() ? drive.upload(user, body, contentType) : Rpc.rcXml("1", refusal);
    }
}
