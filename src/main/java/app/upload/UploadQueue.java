/*
 * Static registry of upload state shared across the package. uploadItems maps each href to its
 * ItemInfo, uploading and recent are ordered deques of hrefs for active and ended uploads, and
 * uploadCallbacks holds a flag holder per active upload that RemoveUploadTask sets when removing
 * it. renamePaths, removeJunk, UploadTask and RemoveUploadTask edit these structures together and
 * then call saveUploadsJson to persist both deques. notifyListeners passes a ListenerAction to
 * every registered UploadListener.
 */
package app.upload;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.concurrent.AppExecutors;
import app.files.cache.ItemInfo;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.prefs.AppStorage;
import app.text.StringHelper;

public class UploadQueue {
    public static final String TAG;
    public static final ArrayList<UploadQueue.UploadListener> listeners;
    /**
     * saveUploadsJson calls toJson on each entry's uploadItems lookup, so an href here without an
     * item throws NullPointerException; removeJunk prunes such entries.
     */
    public static final ArrayDeque<String> uploading;
    /**
     * UploadTask pushes both finished and failed uploads onto the front, so the newest comes
     * first; these hrefs keep their item in uploadItems.
     */
    public static final ArrayDeque<String> recent;
    /**
     * Each writer in this package synchronizes on this map itself before changing it.
     */
    public static final HashMap<String, NetworkClient.FlagHolder> uploadCallbacks;
    public static final HashMap<String, ItemInfo> uploadItems;
    /**
     * Error bodies keyed by href, filled by UploadTask.onUploadError.
     */
    public static final HashMap<String, String>  uploadErrors;


    /**
     * Each pair is (old href, new href), both URI-decoded before use. For example ("a%20b/c.txt",
     * "a%20b/d.txt") moves key "a b/c.txt" to "a b/d.txt" and sets name to "d.txt"; a value with
     * no slash becomes the whole name. Pairs whose old href has no item are skipped, and the JSON
     * is saved once, only if something was renamed.
     */
    @SafeVarargs
    public static void renamePaths(Pair<String,String>... txfPairs) {
        boolean renamed = false;
        for (Pair<String,String> pair : txfPairs) {
            String old = Uri.decode(pair.first);
            String value = Uri.decode(pair.second);
            ItemInfo item = uploadItems.remove(old);
            if (item != null) {
                item.href = value;
                item.name = value.substring(value.lastIndexOf('/') + 1);
                uploadItems.put(value,item);
                // A renamed item moves to the end of the deque that held it, with its upload's holder.
                if (uploading.remove(old)) {
                    uploading.add(value);
                    synchronized (uploadCallbacks) {
                        // If the old href had no holder, null is stored under the new href, and
                        // containsKey then reports true for it.
                        uploadCallbacks.put(value, uploadCallbacks.remove(old));
                    }
                } else {
                    recent.remove(old);
                    recent.add(value);
                }
                renamed = true;
            }

        }
        if (renamed) {
            saveUploadsJson();
        }
    }

    /**
     * Drops from uploading every href that has no item or no flag holder, removes its item too,
     * and saves if anything was removed. Paths are collected first and removed after the loop,
     * because changing the ArrayDeque during iteration makes the iterator throw
     * ConcurrentModificationException.
     */
    public static void removeJunk() {
        if (uploading.isEmpty()) {
            return;
        }

        ArrayList<String> removed = new ArrayList();
        Iterator uploads = uploading.iterator();

        while(uploads.hasNext()) {
            String path = (String)uploads.next();
            if (!uploadItems.containsKey(path)) {
                LogUtil.log(TAG, "removing junk in uploading queue");
                removed.add(path);
            } else if (!uploadCallbacks.containsKey(path)) {
                LogUtil.log(TAG, "found junk upload:" + path);
                removed.add(path);
            }
        }

        if (!removed.isEmpty()) {
            uploads = removed.iterator();

            while(uploads.hasNext()) {
                String path = (String)uploads.next();
                uploading.remove(path);
                uploadItems.remove(path);
            }

            saveUploadsJson();
        }

    }



    /**
     * Writes {"recent":[...],"uploading":[...]} of ItemInfo.toJson objects, in deque order, to the
     * cache store. getBytes uses the platform default charset, UTF-8 on Android. Only
     * JSONException is caught; anything else propagates to the caller.
     */
    public static void saveUploadsJson() {
        try {
            LogUtil.log(TAG, "updateUploadsJson");


            JSONArray uploads = new JSONArray();
            JSONArray recentUploads = new JSONArray();
            Iterator recentUploadsIt = recent.iterator();

            String path;
            while(recentUploadsIt.hasNext()) {
                path = (String)recentUploadsIt.next();
                ItemInfo item = uploadItems.get(path);
                recentUploads.put(item.toJson());
            }

            Iterator uploadsIt = uploading.iterator();

            while(uploadsIt.hasNext()) {
                path = (String)uploadsIt.next();
                ItemInfo item = uploadItems.get(path);
                uploads.put(item.toJson());
            }

            JSONObject data = (new JSONObject()).
                    put("recent", recentUploads).
                    put("uploading", uploads);
            AppStorage.cache.write("____", data.toString().getBytes());
        } catch (JSONException err) {
            StringHelper.logJsonError("error on update uploads. \n", err, TAG);
        }
    }

    public static void startUploads( Context context, NetworkClient.StreamInfo[] streams, Runnable onDone) {
        // The work is queued on the main executor, so this returns before any upload starts.
        AppExecutors.main.execute(new StartUploadsTask(streams, context, onDone));
    }



    /**
     * Synchronized on the UploadQueue class, so notifications never interleave; each listener runs
     * on the calling thread.
     */
    public static synchronized void notifyListeners(LocalFileStore.ListenerAction action) {
        for (UploadListener listener : listeners) {
            action.apply(listener);
        }
    }

    /**
     * Callbacks keyed by href, although ErrorListener and ProgressListener pass a stream name in
     * that argument.
     */
    public interface UploadListener {

        void onProgress(String href, int progress);

        void onComplete(String href);

        void onRemoved(String href);

        void onError(String href);


    }

    static {
        TAG = "h0";
        listeners = new ArrayList<>();
        uploading = new ArrayDeque<>();
        recent = new ArrayDeque<>();
        uploadCallbacks = new HashMap<String, NetworkClient.FlagHolder>();
        uploadItems = new HashMap<String, ItemInfo>();
        uploadErrors = new HashMap<String, String>();
    }
}
