package app.upload2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.files.cache.ItemInfo;
import app.log.LogUtil;
import app.prefs.AppStorage;

/**
 * The registry of local copies: the offline items by href, saved in AppStorage.files, and the index
 * of the folders that hold them.
 */
public final class LocalFileStore {

    public static final String TAG = "LocalFileStore";
    public static final HashMap<String, ItemInfo> items = new HashMap<>();
    /** hrefs whose local copy is being fetched */
    public static final Set<String> pending = new HashSet<>();
    /** every folder above an offline item */
    private static final Set<String> folders = new HashSet<>();

    private LocalFileStore() {}

    /** What UploadQueue.notifyListeners does to each listener. */
    public interface ListenerAction {
        void apply(UploadQueue.UploadListener listener);
    }

    public static synchronized void rebuildIndex() {
        folders.clear();
        for (String href : items.keySet()) {
            for (int i = href.lastIndexOf('/'); i > 0; i = href.lastIndexOf('/', i - 1)) {
                folders.add(href.substring(0, i));
            }
        }
    }

    public static synchronized boolean isOffline(String href) {
        return items.containsKey(href);
    }

    public static synchronized boolean isLocalFolder(String href) {
        return folders.contains(href);
    }

    public static synchronized ItemInfo[] getItems() {
        return items.values().toArray(new ItemInfo[0]);
    }

    /** Writes the registry where the start reads it. */
    public static synchronized void save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ItemInfo> entry : items.entrySet()) {
                json.put(entry.getKey(), entry.getValue().toJson());
            }
            AppStorage.files.write("__", json.toString().getBytes());
        } catch (JSONException e) {
            LogUtil.log(TAG, "save failed: " + e.getMessage());
        }
        rebuildIndex();
    }
}
