/*
 * Keeps the activity map from href to FileEntry and refreshes it. saveItems keys entries by their
 * own href and delegates to replaceItems, which swaps each non-folder entry into the map and then
 * has the main executor run a last-modified query for all given entries. LastModifiedCallback
 * writes the returned timestamps into the map and afterwards runs ActivitySaveScheduler, which
 * queues the activity save.
 */
package app.upload;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;

import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.GetLastModifiedTask;
import app.concurrent.AppExecutors;
import app.util.ShareUtils;

public class UploadRegistry {

    public static final String TAG = "d0";
    public static HashMap<String, FileEntry> activityItems = new HashMap<String, FileEntry>();

    public static void replaceItems(Context context, Pair<String, FileEntry>... items) {
        LogUtil.log(TAG, "replace");
        String path;
        FileEntry item;

        for (Pair<String, FileEntry> pair : items) {
            path = pair.first;
            item = pair.second;

            // Folders stay out of the map but are still sent in the request below. Removing the
            // old path before putting the new href handles renamed items; when both are equal the
            // entry is simply replaced.
            if (!item.folder) {
                activityItems.remove(path);
                activityItems.put(item.href, item);
            }

        }
        FileEntry[] entries = new FileEntry[items.length];
        int index = 0;
        for (Pair<String, FileEntry> pair : items) {
            entries[index] = pair.second;
            index++;
        }

        Runnable onActivitySaveScheduler = ActivitySaveScheduler.instance;

        String userRef = ShareUtils.userRef;

        LastModifiedCallback lastModifiedCallback = new LastModifiedCallback(context, onActivitySaveScheduler);
        AppExecutors.main.execute(new GetLastModifiedTask(userRef, entries, lastModifiedCallback));

    }

    public static void saveItems(FileEntry[] items, Context context) {
        LogUtil.log(TAG, "save");
        Pair<String, FileEntry>[] pairs = new Pair[items.length];
        int i = 0;
        for (FileEntry file : items) {
            pairs[i] = new Pair<String, FileEntry>(file.href, file);
            i++;
        }
        replaceItems(context, pairs);
    }
}
