/*
 * Runs once a delete request has returned. It first tells the user how many files the server
 * processed, or shows an error dialog when the reply lacks that count. It then drops the entries
 * from the local file store, upload queue, activity list, memory and thumbnail caches and
 * shortcuts, and finally posts the optional completion runnable. Toasts and dialogs go through
 * AppExecutors.post, while saves run on AppExecutors.main.
 */
package app;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import com.melterio.networks.android.R;

import java.util.HashMap;

import androidx.appcompat.app.AlertDialog;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.files.cache.ItemInfo;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.shortcuts.SaveShortcutsTask;
import app.shortcuts.ShortcutStore;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import app.upload.ActivitySaveTask;
import app.upload.LocalFileStore;
import app.upload.UploadQueue;
import app.upload.UploadRegistry;
import app.text.StringHelper;
import org.json.JSONException;

/**
 * Reports the result of a delete request and removes the deleted
 * items from the local stores, caches and shortcuts.
 */
public final class DeleteItemsTask implements Runnable {

    public final DeleteCallback task;
    /**
     * result.second must be a NetworkClient.UserCommand whose json carries filesProcessed.
     */
    public final Pair result;
    /**
     * Number of entries the request covered; it picks between the multi-item and the single-item
     * error text.
     */
    public final int count;
    public final FileEntry[] items;
    public final Runnable onComplete;

    public DeleteItemsTask(DeleteCallback task, Pair result, int count, FileEntry[] items, Runnable onComplete) {
        this.task = task;
        this.result = result;
        this.count = count;
        this.items = items;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        DeleteCallback task = this.task;
        Pair result = this.result;
        int count = this.count;
        FileEntry[] items = this.items;
        Runnable onComplete = this.onComplete;

        try {
            // A missing or non-integer filesProcessed throws JSONException, which switches from
            // the toast to the error dialog.
            int processed = ((NetworkClient.UserCommand) result.second).json.getInt("filesProcessed");

            String message = task.activity.getString(R.string.deleteMultipleItems, processed);
            AppExecutors.post(new ShowMessageRunnable(task, message));

        } catch (JSONException e) {
            String message;
            StringHelper.logJsonError("Unable to delete items: ", e, BaseActivity.TAG);
            Activity activity = task.activity;

            // A count of 1 or less names the entry through items[0].name, so items must then hold
            // at least one entry; otherwise the count is shown, e.g. count 4 formats the
            // multi-item text with "4".
            if (count > 1) {
                message = activity.getString(R.string.error_message_delete_items, "" + count);
            } else {
                message = activity.getString(R.string.error_message_delete_one_item, items[0].name);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(task.activity);
            builder.setTitle(R.string.error_message_title);
            builder.setMessage(message);
            // The only button just closes the dialog, and setCancelable(false) means back presses
            // and outside taps cannot dismiss it.
            builder.setPositiveButton(R.string.error_message_action_button, NoOpClickListener.INSTANCE);
            builder.setCancelable(false);
            // The task runs on a background thread; the dialog is shown on the UI thread.
            AppExecutors.post(builder::show);
        }

        // Local cleanup runs after either branch, so the entries are dropped locally even when the
        // server reply could not be read.
        LocalFileStore.removeItems(items);

        // Set when any upload entry goes away, so the uploads JSON is written once and only if
        // something changed.
        boolean removed = false;
        for (FileEntry item : items) {
            // Upload maps are keyed by the decoded path while the stores below use the raw href,
            // e.g. an href with %20 matches an upload key holding a space.
            String path = Uri.decode(item.href);
            HashMap<String, ItemInfo> uploads = UploadQueue.uploadItems;
            if (uploads.containsKey(path)) {
                // The path is removed from both the queued items and the uploading set so neither
                // keeps the deleted path.
                uploads.remove(path);
                UploadQueue.uploading.remove(path);
                removed = true;
            }
        }
        if (removed) {
            UploadQueue.saveUploadsJson();
        }

        LogUtil.log(UploadRegistry.TAG, "remove");
        for (FileEntry item : items) {
            UploadRegistry.activityItems.remove(item.href);
        }

        // The activity list is saved once, after all its removals, on the main executor.
        AppExecutors.main.execute(ActivitySaveTask.instance);

        for (FileEntry item : items) {
            MemoryCache.remove(item.href);

            String href = item.href;
            // The in-memory bitmap is dropped by href; the stored file is only touched when the
            // index has an entry for it.
            ThumbnailCache.bitmaps.remove(href);
            if (ThumbnailCache.index.has(href)) {
                try {
                    // The index entry's filename names the stored thumbnail file, which is deleted
                    // before its index entry is removed.
                    ThumbnailCache.storage.delete(ThumbnailCache.index.getJSONObject(href).getString("filename"));
                    ThumbnailCache.index.remove(href);
                } catch (JSONException e) {
                    // An index entry without a filename string ends the whole task with an
                    // unchecked exception, skipping the remaining entries and onComplete.
                    throw new RuntimeException(e);
                }
                // The index is written back after each removal, so the stored index matches memory
                // even if a later entry fails.
                ThumbnailCache.storage.write("________/_", ThumbnailCache.index.toString().getBytes());
            }

            String shortcutHref = item.href;
            LogUtil.log(ShortcutStore.TAG, "deleting shortcut");
            ShortcutStore.shortcutPaths.remove(shortcutHref);
            // A shortcut save is queued for each entry once its shortcut path has been removed.
            AppExecutors.main.execute(SaveShortcutsTask.INSTANCE);
        }

        // onComplete is optional; when given, it is posted after all local cleanup, whether or not
        // the reply parsed.
        if (onComplete != null) {
            AppExecutors.post(onComplete);
        }
    }
}
