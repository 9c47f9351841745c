/*
 * Per-file upload callback that holds the ItemInfo at index in items and updates the queue state
 * when the transfer ends. On success it drops the flag holder and moves the href from uploading to
 * the front of recent, then saves. It then searches the parent folder for the uploaded name, so
 * the registry gets the server's entry, and posts UploadCompleteRunnable. On error it stores the
 * body in uploadErrors, moves the href the same way, notifies listeners, then runs
 * UploadCleanupTask followed by two saves.
 */
package app.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import app.files.cache.ItemInfo;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
public class UploadTask implements NetworkClient.EmptyCallback {
    public final Context context;
    public final ArrayList items;
    public final int index;
    public final NetworkClient.StreamInfo info;
    public ItemInfo item;

    @Override
    public void onUploadDone() {
        LogUtil.log(UploadQueue.TAG, "upload done for: " + item.name);

        HashMap<String, NetworkClient.FlagHolder> callbacks;

        callbacks = UploadQueue.uploadCallbacks;
        synchronized(callbacks) {
            // Removing the holder first means a later RemoveUploadTask for this href does nothing.
            callbacks.remove(item.href);
        }

        item.uploading = false;
        String path = item.href;
        UploadQueue.uploading.remove(path);
        UploadQueue.recent.addFirst(path);
        UploadQueue.saveUploadsJson();

        // UploadSearchCallback saves every entry the search returns, not only one.
        String parentPath = item.getParentPath();
        FileEntry item = this.item;
        NetworkClient.FetchResourcesRequest request = new NetworkClient.FetchResourcesRequest(parentPath);
        request.searchCriteria = item.name;
        NetworkClient.fetchResourceList(request,new UploadSearchCallback(context, context));
        AppExecutors.post(new UploadCompleteRunnable(this, info));


    }

    @Override
    public void onUploadError(String errorBody) {
        LogUtil.log(UploadQueue.TAG, "upload error for " + item.name);

        // Unlike onUploadDone, the flag holder stays in uploadCallbacks until UploadCleanupTask
        // removes it.
        UploadQueue.uploadErrors.put(item.href, errorBody);

        String path = item.href;
        UploadQueue.uploading.remove(path);
        UploadQueue.recent.addFirst(path);
        UploadQueue.saveUploadsJson();

        NetworkClient.StreamInfo info = this.info;
        UploadQueue.notifyListeners(new ErrorListener(info));

        // Cleanup runs on the UI thread (it updates the row), then uploads and errors are saved
        // again in that order.
        UploadCleanupTask cleanup = new UploadCleanupTask(this, this.info);
        AsyncHelper.execute(() -> { cleanup.run(); return null; }, null, true)
                .then(UploadQueue::saveUploadsJson)
                .then(SaveUploadErrorsTask.instance);
    }

    public UploadTask(ArrayList items, int index, NetworkClient.StreamInfo info, Context context) {
        this.items = items;
        this.index = index;
        this.info = info;
        this.context = context;
        this.item = (ItemInfo)items.get(index);

    }

}
