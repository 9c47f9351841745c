package app.upload;

import android.content.Context;
import android.net.Uri;

import com.melterio.services.UploadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.concurrent.AppExecutors;
import app.files.cache.ItemInfo;
import app.offline.TransferNotifier;
import app.portal.NetworkClient;

/**
 * Queues one upload per stream: an item in UploadQueue under its decoded path, the FlagHolder that
 * cancels it, and a portal UploadTask on the long-task executor. Starts the UploadService notice,
 * then posts onDone (may be null) once all are queued.
 */
public final class StartUploadsTask implements Runnable {
    public final NetworkClient.StreamInfo[] streams;
    public final Context context;
    public final Runnable onDone;

    public StartUploadsTask(NetworkClient.StreamInfo[] streams, Context context, Runnable onDone) {
        this.streams = streams;
        this.context = context;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        ArrayList<Runnable> uploads = new ArrayList<>();
        JSONArray paths = new JSONArray();
        for (NetworkClient.StreamInfo stream : streams) {
            // Callers leave the slot of a stream that could not be opened null.
            if (stream == null) {
                continue;
            }
            String path = Uri.decode(stream.name);
            String name = path.substring(path.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            ItemInfo item;
            try {
                item = new ItemInfo(new JSONObject()
                        .put("isFolder", false)
                        .put("hasLinks", false)
                        .put("href", path)
                        .put("name", name)
                        .put("extension", dot < 0 ? "" : name.substring(dot + 1))
                        .put("size", stream.size));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // Queued until the portal UploadTask starts it, active while the bytes are sent.
            item.pending = true;
            item.active = true;
            item.uploading = true;
            item.setProgress(0);
            items.add(item);
            paths.put(path);

            NetworkClient.FlagHolder flag = new NetworkClient.FlagHolder();
            synchronized (UploadQueue.uploadCallbacks) {
                UploadQueue.uploadCallbacks.put(path, flag);
            }
            UploadQueue.recent.remove(path);
            UploadQueue.uploadErrors.remove(path);
            UploadQueue.uploadItems.put(path, item);
            UploadQueue.uploading.add(path);
            uploads.add(new app.portal.UploadTask(stream, new UploadTask(items, items.size() - 1, stream, context), flag));
        }
        UploadQueue.saveUploadsJson();
        TransferNotifier.startService(context, UploadService.class, paths);
        for (Runnable upload : uploads) {
            AppExecutors.longTasks.execute(upload);
        }
        if (onDone != null) {
            AppExecutors.post(onDone);
        }
    }
}
