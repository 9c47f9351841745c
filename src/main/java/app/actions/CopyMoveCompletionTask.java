/*
 * Runs after a server copy or move finishes. For a move it removes the entries from LocalFileStore
 * and rewrites each entry's href under the target folder. It then carries memory-cache,
 * thumbnail-cache, upload-queue, shortcut and registry keys over from old paths to new ones. For a
 * copy it only saves the entries to UploadRegistry. Last, it reads filesProcessed from the
 * command's JSON and posts a completion toast, or posts an error dialog when the JSON lacks the
 * expected values.
 */
package app.actions;

import android.net.Uri;
import android.util.Pair;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.json.JSONException;

import app.NoOpRunnable;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.text.StringHelper;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import app.upload.LocalFileStore;
import app.upload.UploadQueue;
import app.upload.UploadRegistry;

public final class CopyMoveCompletionTask implements Runnable {

    public final FileBrowserActivity.CopyMoveCallback listener;
    public final String operationName;
    public final boolean isCopy;
    public final FileEntry[] entries;
    public final String targetPath;
    /**
     * Its second element must be a NetworkClient.UserCommand, because run casts it to read the
     * JSON.
     */
    public final Pair result;

    public CopyMoveCompletionTask(FileBrowserActivity.CopyMoveCallback listener, String operationName, boolean isCopy, FileEntry[] entries, String targetPath, Pair result) {
        this.listener = listener;
        this.operationName = operationName;
        this.isCopy = isCopy;
        this.entries = entries;
        this.targetPath = targetPath;
        this.result = result;
    }

    @Override
    public final void run() {
        LogUtil.log("FileBrowserActivity", operationName + " - done");
        if (!isCopy) {
            LocalFileStore.removeItems(entries);
            // Two parallel arrays filled at the same idx: old/new path pairs for the key updates,
            // and old path with the updated entry for the registry.
            Pair<String, String>[] items = new Pair[entries.length];
            Pair<String, FileEntry>[] movedEntries = new Pair[entries.length];
            int idx = 0;
            for (FileEntry item : entries) {
                String srcPath = item.href;
                // Cache keys take the new href, with the URI-encoded name, e.g. "/t/a%20b".
                String destPath = targetPath + "/" + Uri.encode(item.name);
                items[idx] = new Pair<>(srcPath, destPath);
                // A cached entry moves to the new key; when nothing is cached under the old path,
                // nothing is added.
                MemoryCache.Entry cached = MemoryCache.cacheMap.remove(srcPath);
                if (cached != null) {
                    MemoryCache.cacheMap.put(destPath, cached);
                }
                // The entry object itself is changed, so anyone holding the entries array sees the
                // new href.
                item.href = destPath;
                movedEntries[idx++] = new Pair<>(srcPath, item);
            }
            ThumbnailCache.updateKeys(items);
            UploadQueue.renamePaths(items);
            // Shortcut rewriting is posted through AppExecutors, while the cache and queue key
            // updates above run directly in this task.
            AppExecutors.post(new RefreshAfterMoveTask(listener, items));
            UploadRegistry.replaceItems(listener.activity, movedEntries);
        } else {
            UploadRegistry.saveItems(entries, listener.activity);
        }
        try {
            int filesProcessed = ((NetworkClient.UserCommand) result.second).json.getInt("filesProcessed");
            // Zero processed files produces no message at all.
            if (filesProcessed == 0) {
                LogUtil.log("FileBrowserActivity", "no files was processed, ignoring results");
            } else {
                String fileInProgress = ((NetworkClient.UserCommand) result.second).json.getString("fileInProgress");
                // The cloud-drive root is shown by its localized name, and any other target by its
                // last path segment; for example, "/x/Photos" gives "Photos".
                String destName = "/ServicesPortal/webdav".equals(targetPath) ? listener.activity.getString(R.string.fileBrowserNavigationCloudDrive) : targetPath.substring(targetPath.lastIndexOf('/') + 1);
                String msg;
                // A single file is named by fileInProgress, while several are reported by count;
                // for example, 3 files into Photos use the multi-item string with 3.
                if (filesProcessed == 1) {
                    msg = listener.activity.getString(isCopy ? R.string.copyComplete : R.string.moveComplete, fileInProgress, destName);
                } else {
                    msg = listener.activity.getString(isCopy ? R.string.multiCopyComplete : R.string.multiMoveComplete, filesProcessed, destName);
                }
                AppExecutors.post(new ShowMessageTask(listener, msg));
            }
        } catch (JSONException e) {
            StringHelper.logJsonError("error on copy item: ", e, "FileBrowserActivity");
            AppExecutors.post(() -> listener.activity.showConfirmDialog(R.string.error_message_title, R.string.error_message_copy_file, R.string.error_message_action_button, NoOpRunnable.INSTANCE));
        }
    }
}
