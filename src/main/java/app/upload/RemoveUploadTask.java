/*
 * Runnable that cancels and forgets an upload by path. Under the uploadCallbacks lock it removes
 * the flag holder, and only if one existed does it set that holder's flag, drop the path from the
 * uploading deque and the item map, save the queue JSON, notify listeners and post the callback.
 */
package app.upload;

import java.util.HashMap;

import app.concurrent.AppExecutors;
import app.portal.NetworkClient;
public final class RemoveUploadTask implements Runnable {
    public final String path;
    public final Runnable callback;

    @Override
    public final void run() {
        HashMap<String, NetworkClient.FlagHolder> callbacks;
        String path = this.path;
        Runnable callback = this.callback;
        callbacks = UploadQueue.uploadCallbacks;
        synchronized(callbacks) {
            // A path with no holder, such as one already finished through UploadTask or cleaned up
            // by UploadCleanupTask, leaves all state untouched and never posts the callback.
            NetworkClient.FlagHolder flag = callbacks.remove(path);
            boolean found;
            if (flag != null) {
                found = true;
            } else {
                found = false;
            }

            if (found) {
                // The holder is already out of the map, but its flag is still set, so any code
                // keeping a reference to it sees the change.
                flag.flag = true;
                UploadQueue.uploading.remove(path);
                UploadQueue.uploadItems.remove(path);
                UploadQueue.saveUploadsJson();
                UploadQueue.notifyListeners(new RemovedNotifier(path));
                AppExecutors.post(callback);
            }

        }
    }

    public RemoveUploadTask(String path, Runnable callback) {
        this.path = path;
        this.callback = callback;
    }
}
