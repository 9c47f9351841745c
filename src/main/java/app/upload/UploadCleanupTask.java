/*
 * Takes a failed upload's item out of the uploading state and removes its href from
 * UploadQueue.uploadCallbacks while holding that map's lock. Afterwards RemoveUploadTask and
 * removeJunk treat the path as having no holder. UploadTask.onUploadError runs it through
 * AsyncHelper before saving the queue and the errors.
 */
package app.upload;

import java.util.HashMap;

import app.async.AsyncHelper;
import app.files.cache.ItemInfo;
import app.portal.NetworkClient;
/**
 * Cleanup after an upload error: flags a warning, clears progress and drops the flag
 * holder.
 */
public final class UploadCleanupTask implements AsyncHelper.BackgroundRunnable {
    public final UploadTask task;
    public final NetworkClient.StreamInfo stream;

    @Override
    public final void run() {
        UploadTask task = this.task;
        ItemInfo item = task.item;
        item.uploading = false;
        item.setHasWarning(true);
        item.setProgress(-1);
        HashMap<String, NetworkClient.FlagHolder> callbacks = UploadQueue.uploadCallbacks;
        synchronized(callbacks) {
            callbacks.remove(item.href);
        }

    }

    public UploadCleanupTask(UploadTask task, NetworkClient.StreamInfo stream) {
        this.task = task;
        this.stream = stream;
    }
}
