/*
 * Stores and serves 200×200 thumbnail bitmaps keyed by item id, using an in-memory bitmap map and
 * a JSON index that maps each id to a PNG file name and timestamp. storeThumbnail decodes the
 * image bytes, applies EXIF rotation, caches the result, notifies any listener through
 * AppExecutors, and writes both the PNG and the index to storage. load hands a batch to
 * ThumbnailLoader, and decodeThumbnail reads a stored PNG back. index and bitmaps must be set
 * before these run; ThumbnailJunkCleaner sets index from storage.
 */
package app.thumbs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import androidx.exifinterface.media.ExifInterface;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.prefs.AppStorage;
import app.text.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThumbnailCache {

    public interface ThumbnailListener {
        void onLoaded(String id, Bitmap thumbnail);
        void onRemoved(String id);
    }

    public static final String logTag = "j";
    public static AppStorage storage = AppStorage.cache;
    public static JSONObject index;
    public static HashMap<String, Bitmap> bitmaps;
    public static HashMap<String, ThumbnailListener> listeners = new HashMap<>();

    public static void storeThumbnail(
            final String id,
            final long timestamp,
            final byte[] data) throws IOException, JSONException {

        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        //Process image rotation
        final Bitmap decodedBitmap;

        final ExifInterface exifReader = new ExifInterface(new ByteArrayInputStream(data));

        // A nonzero EXIF rotation, such as 90, rotates the whole bitmap by that many degrees, with
        // filtering, before it is cropped.
        if (exifReader.getRotationDegrees() != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(exifReader.getRotationDegrees());
            decodedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            decodedBitmap = bitmap;
        }
        // Scales and center-crops to 200×200. OPTIONS_RECYCLE_INPUT recycles the source bitmap, so
        // decodedBitmap must not be used after this call.
        final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(decodedBitmap, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        bitmaps.put(id, thumbnail);

        final ThumbnailListener listener = listeners.get(id);
        if (listener != null) {
            AppExecutors.post(() -> listener.onLoaded(id, thumbnail));
        }

        final ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
        final byte[] pngBytes = pngStream.toByteArray();

        // reuse the existing file name when the id is already indexed
        final String filePath = index.has(id) ?
                index.getJSONObject(id).getString("filename") :
                StringHelper.newBuilder("________/").append(UUID.randomUUID().toString()).toString();
        // The index entry is replaced whole, so only filename and timestamp remain for this id.
        index.put(id, new JSONObject().
                put("filename", filePath)
                .put("timestamp", timestamp));

        storage.write(filePath, pngBytes);
        // The full index is rewritten on every store, after the PNG file.
        storage.write("________/_", index.toString().getBytes());
    }

    public static void load(final FileEntry... thumbs) {

        LogUtil.log(logTag, "loadItems");

        // The loader runs as a single task on AppExecutors.main.
        AppExecutors.main.execute(new ThumbnailLoader(thumbs));
    }

    public static Bitmap decodeThumbnail(final String id) {

        try {

            // Any failure, such as a missing index entry or an unreadable file, is logged and
            // yields null.
            final String path = index.getJSONObject(id).getString("filename");
            final byte[] bytes = storage.read(path);

            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        } catch (final Exception e) {
            LogUtil.log(logTag, "failed to load thumbnail at: " + id);
            LogUtil.log(logTag, "message: " + e.getMessage());
            return null;
        }
    }

    /**
     * Renames thumbnail keys; each pair maps an old href to a new one.
     */
    @SafeVarargs
    public static void updateKeys(final Pair<String, String>... entries) {

        boolean updateCache = false;

        for (final Pair<String, String> entry : entries) {

            // Both hrefs are URI-decoded, so keys are kept decoded; for example, "a%20b" becomes
            // "a b".
            final String oldHref = Uri.decode(entry.first),
                    newEntry = Uri.decode(entry.second);

            // Only ids with a loaded bitmap are renamed. An id that is only in the index keeps its
            // old key.
            if (bitmaps.containsKey(oldHref)) {

                bitmaps.put(newEntry, bitmaps.remove(oldHref));

                try {
                    // If oldHref has no index entry, remove returns null, and putting null removes
                    // newEntry from the index.
                    index.put(newEntry, index.remove(oldHref));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                updateCache = true;
            }
        }

        // The index is written once, and only if at least one key moved.
        if (updateCache)
            storage.write("________/_", index.toString().getBytes());
    }

    public static boolean isStale(final String id, final long timestamp) throws JSONException {
        // An id counts as stale when no bitmap is in memory or the stored timestamp differs. If
        // the id has a bitmap but no index entry, this throws JSONException.
        return !bitmaps.containsKey(id) ||
                index.getJSONObject(id).getLong("timestamp") != timestamp;
    }
}
