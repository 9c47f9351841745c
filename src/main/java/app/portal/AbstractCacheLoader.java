/*
 * Loads a remote file into a local cache and hands readable streams of it to the listeners waiting
 * on the same item. registerRequest records a listener under the item's href in the shared
 * ItemActionRegistry map and starts a background CacheLoadTask only for the first request.
 * streamToCache then copies openInputStream into the file, reports progress, stops early once
 * nobody waits, and gives each listener its own reader. saveCache keeps the bytes in MemoryCache
 * and may store a thumbnail, while saveCacheFile writes the bytes MemoryCache holds into a file
 * for the waiting listeners. Reads and writes of the registry map are guarded by locking on
 * ItemActionRegistry.class.
 */
package app.portal;

import android.webkit.MimeTypeMap;

import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.thumbs.ItemActionRegistry;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Subclasses supply the source side: a validity check, preparation, an error message id, the
 * expected size and the input stream.
 */
public abstract class AbstractCacheLoader {
    public static final String TAG = "f1";

    public abstract boolean isValid() throws IOException;

    public abstract void prepare() throws Exception;

    public abstract int getErrorMessageId() throws IOException;

    public abstract InputStream openInputStream() throws IOException;

    /**
     * Hook for the cache file's writer; the default writes straight to the file, and streamToCache
     * opens it together with the readers before unlinking the file.
     */
    public OutputStream openOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    public final void saveCacheFile(FileEntry fileEntry, String imageId, File file) throws IOException {
        try (
                FileOutputStream outputStream = new FileOutputStream(file);
                FileInputStream stream1 = new FileInputStream(file);
                FileInputStream stream2 = new FileInputStream(file);
                FileInputStream stream3 = new FileInputStream(file)) {

            // The open streams keep the data readable after the file is unlinked
            //noinspection ResultOfMethodCallIgnored
            file.delete();

            // Only chunk 0 of the href is written, so the readers see exactly what MemoryCache
            // holds at that index.
            outputStream.write(MemoryCache.getChunk(fileEntry.href, 0));

            LogUtil.log(TAG, "done loading cache: " + fileEntry.name);

            List<InputStream> streams = Arrays.asList(stream1, stream2, stream3);
            int streamsSend = 0;
            // Each listener gets its own reader, in the order the registry yields them, so one
            // reader's position does not affect another.
            for (NetworkClient.TransferListener listener : ItemActionRegistry.getActions(imageId)) {
                listener.onData(streams.get(streamsSend));
                streamsSend++;
            }

            // Drops every listener of the item once each has been handed its stream.
            ItemActionRegistry.removeAll(imageId);
        }
    }

    public final void saveCache(FileEntry fileEntry, String imageId, FileInputStream inputStream2) throws IOException, ParseException, JSONException {
        LogUtil.log(TAG, "saveCache");
        // Files of 50 MiB (52428800 bytes) or more are neither kept in memory nor thumbnailed.
        if (fileEntry.size >= 52428800) return;

        // The try block takes ownership of the caller's stream and closes it on exit.
        try (FileInputStream inputStream = inputStream2) {
            // The cast stays within int range because of the size limit above.
            int val = (int)fileEntry.size;
            byte[] imageData = new byte[val];

            //noinspection ResultOfMethodCallIgnored
            inputStream.read(imageData);

            // Writes to MemoryCache are serialized on its class lock.
            synchronized (MemoryCache.class) {
                MemoryCache.put(fileEntry.href, 0, imageData, fileEntry.lastModified);
            }

            // The MIME type comes from the text after the last '.', e.g. "a/b.png" gives "png";
            // with no '.', lastIndexOf gives -1 and the whole id is used.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(imageId.substring(imageId.lastIndexOf('.') + 1));
            // lastModified must match yyyy-MM-dd'T'HH:mm:ss or a ParseException propagates; it is
            // read in the default time zone.
            long timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(fileEntry.lastModified).getTime();
            // A thumbnail is stored only for a known image type whose cached thumbnail
            // ThumbnailCache reports as stale for this timestamp.
            if (mimeType != null && ThumbnailCache.isStale(imageId, timestamp) && mimeType.contains("image/")) {
                ThumbnailCache.storeThumbnail(imageId, timestamp, imageData);
            }
        }
    }

    public abstract int getFileSize();

    /**
     * Registering an action that is already present replaces its listener, since an EnumMap keeps
     * one value per key.
     */
    public final void registerRequest(FileEntry fileEntry, ItemActionRegistry.ItemAction itemAction, NetworkClient.TransferListener listener) {
        String imageId = fileEntry.href;
        boolean requestExists;
        synchronized (ItemActionRegistry.class) {
            EnumMap<ItemActionRegistry.ItemAction, NetworkClient.TransferListener> actions = ItemActionRegistry.itemActions.get(imageId);
            requestExists = actions != null;
            if (actions == null) {
                actions = new EnumMap<>(ItemActionRegistry.ItemAction.class);
                ItemActionRegistry.itemActions.put(imageId, actions);
            }
            actions.put(itemAction, listener);
        }

        // Only the first request for an href starts a load on the long-task executor; later ones
        // wait for the streams that load hands out.
        if (!requestExists) {
            AppExecutors.longTasks.execute(new CacheLoadTask(this, fileEntry, imageId));
        } else LogUtil.log(TAG, "request to '" + imageId + "' of type '" + itemAction + "' already exists");
    }

    public final void streamToCache(FileEntry fileEntry, String imageId, File outputCacheFile) throws IOException, ParseException, JSONException {
        // The subclass's size is the denominator for the progress percentages below.
        int length = this.getFileSize();
        LogUtil.log(TAG, "The file size is " + length + " bytes");
        // Data is copied in 16 KiB reads.
        byte[] buffer = new byte[16384];

        try (InputStream in = openInputStream();
             OutputStream out = openOutputStream(outputCacheFile);
             FileInputStream stream1 = new FileInputStream(outputCacheFile);
             FileInputStream stream2 = new FileInputStream(outputCacheFile);
             FileInputStream stream3 = new FileInputStream(outputCacheFile);
             FileInputStream stream4 = new FileInputStream(outputCacheFile)) {

            // The open streams keep the data readable after the file is unlinked
            //noinspection ResultOfMethodCallIgnored
            outputCacheFile.delete();

            int count;
            long total = 0;

            while ((count = in.read(buffer)) >= 0) {
                boolean requestExists;
                synchronized (ItemActionRegistry.class) {
                    requestExists = ItemActionRegistry.itemActions.containsKey(imageId);
                }
                // The copy stops when the item has no registry entry, or when its entry holds no
                // listeners while 5 or more items are registered.
                if (!requestExists || (ItemActionRegistry.getActions(imageId).isEmpty() && ItemActionRegistry.itemActions.size() >= 5)) {
                    ItemActionRegistry.removeAll(imageId);
                    LogUtil.log(TAG, "Stop providing: " + fileEntry.name);
                    try {
                        out.close();
                    } catch (Exception ignored) {}
                    return;
                }
                total += count;
                out.write(buffer, 0, count);

                // Example: 8192 of 32768 bytes gives 100 * 8192 / 32768 = 25; total is a long, so
                // the product cannot overflow int first.
                int percent = (int)(100 * total / length);
                for (NetworkClient.TransferListener listener : ItemActionRegistry.getActions(imageId)) {
                    listener.onProgress(percent, total, length);
                }
            }
            // Closing before the readers are handed out pushes out any buffering a subclass's
            // writer adds.
            out.close();

            // stream4 is kept out of this list so saveCache can read the file.
            List<InputStream> streams = Arrays.asList(stream1, stream2, stream3);

            int sentStreams = 0;
            Map<ItemActionRegistry.ItemAction, NetworkClient.TransferListener> lastActionsMap = new EnumMap<>(ItemActionRegistry.ItemAction.class);

            // Hand a stream to every listener registered so far, including ones added meanwhile
            while (sentStreams < streams.size()) {
                Map<ItemActionRegistry.ItemAction, NetworkClient.TransferListener> currentActionsMap;

                // The snapshot is copied under the lock so that listeners are called without
                // holding it.
                synchronized (ItemActionRegistry.class) {
                    EnumMap<ItemActionRegistry.ItemAction, NetworkClient.TransferListener> actionsMap = ItemActionRegistry.itemActions.get(imageId);
                    if (actionsMap != null) {
                        currentActionsMap = new EnumMap<>(actionsMap);
                    } else {
                        currentActionsMap = new EnumMap<>(ItemActionRegistry.ItemAction.class);
                    }
                }

                // The loop ends when a snapshot shows no more listeners than the last one; e.g.
                // two listeners get streams 0 and 1, and a third added meanwhile gets stream 2 on
                // the next pass.
                if (lastActionsMap.size() >= currentActionsMap.size()) {
                    break;
                }

                for (Map.Entry<ItemActionRegistry.ItemAction, NetworkClient.TransferListener> entry : currentActionsMap.entrySet()) {
                    ItemActionRegistry.ItemAction actionKey = entry.getKey();
                    if (!lastActionsMap.containsKey(actionKey)) {
                        entry.getValue().onData(streams.get(sentStreams));
                        sentStreams++;
                    }
                }

                lastActionsMap = currentActionsMap;
            }

            // The entry takes the size that came, so a copy changed since its listing is kept whole.
            fileEntry.size = total;
            fileEntry.sizeTextStale = true;
            // stream4 has read nothing yet, so saveCache reads the file from its start.
            saveCache(fileEntry, imageId, stream4);

            LogUtil.log(TAG, "done: " + fileEntry.name);
        }
    }
}
