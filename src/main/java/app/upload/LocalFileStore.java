package app.upload;

import android.content.Context;

import com.melterio.services.DownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.concurrent.AppExecutors;
import app.files.cache.ItemInfo;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.offline.TransferNotifier;
import app.portal.NetworkClient;
import app.prefs.AppStorage;
import app.thumbs.ItemActionRegistry;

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

    /** The orders of the offline list, in the order of FetchResourcesRequest.SortField. */
    public enum SortOrder implements Comparator<FileEntry> {
        Name, Size, Modified;

        /** true: ascending */
        public static boolean currentDirection = true;

        @Override
        public int compare(FileEntry a, FileEntry b) {
            int order = this == Name ? a.name.compareToIgnoreCase(b.name)
                    : this == Size ? Long.compare(a.size, b.size)
                    : String.valueOf(a.lastModified).compareTo(String.valueOf(b.lastModified));
            return currentDirection ? order : -order;
        }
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

    public static synchronized boolean isPending(String href) {
        return pending.contains(href);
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

    /**
     * Keeps a local copy of each entry (a new offline item, or a fresh copy of one): fetches it
     * under the DownloadService notice. done runs on the UI thread once every copy is stored or
     * has failed.
     */
    public static void makeOffline(Context context, Runnable done, FileEntry... entries) {
        ItemInfo[] fetched = new ItemInfo[entries.length];
        JSONArray paths = new JSONArray();
        synchronized (LocalFileStore.class) {
            for (int i = 0; i < entries.length; i++) {
                ItemInfo item = items.get(entries[i].href);
                if (item == null) {
                    try {
                        item = new ItemInfo(entries[i].toJson());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    item.cacheName = "___/" + UUID.randomUUID();
                    items.put(item.href, item);
                }
                item.pending = true;
                pending.add(item.href);
                paths.put(item.href);
                fetched[i] = item;
            }
        }
        save();
        TransferNotifier.startService(context, DownloadService.class, paths);
        AtomicInteger left = new AtomicInteger(fetched.length);
        for (ItemInfo item : fetched) {
            NetworkClient.downloadFile(item, ItemActionRegistry.ItemAction.Download, new LocalCopyListener(item, left, done));
        }
    }

    /** Opens a local copy for writing; it is stored encrypted, the way EncryptedFileSource reads it. */
    public static OutputStream openEncrypted(String cacheName) throws IOException, GeneralSecurityException {
        return AppStorage.files.openOutput(cacheName);
    }

    /**
     * Forgets the local copies of the entries, and for a folder those of everything under it: they
     * were removed from offline, deleted, moved, renamed or are gone from the server.
     */
    public static void removeItems(FileEntry... entries) {
        ArrayList<String> removed = new ArrayList<>();
        synchronized (LocalFileStore.class) {
            for (FileEntry entry : entries) {
                Iterator<Map.Entry<String, ItemInfo>> it = items.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ItemInfo> item = it.next();
                    String href = item.getKey();
                    if (href.equals(entry.href) || (entry.folder && href.startsWith(entry.href + "/"))) {
                        it.remove();
                        pending.remove(href);
                        ItemActionRegistry.removeAction(href, ItemActionRegistry.ItemAction.Download);
                        if (item.getValue().cacheName != null) {
                            AppStorage.files.delete(item.getValue().cacheName);
                        }
                        removed.add(href);
                    }
                }
            }
        }
        save();
        for (String href : removed) {
            UploadQueue.notifyListeners(new RemovedNotifier(href));
        }
    }

    /** Saves the item's new size and time, set after an edited copy was stored. */
    public static void onModifiedSet(Object item) {
        AppExecutors.main.execute(LocalFileStore::save);
    }
}
