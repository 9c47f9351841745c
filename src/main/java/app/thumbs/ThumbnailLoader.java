/*
 * Brings the in-memory thumbnail cache in line with a batch of file entries, then writes the index
 * back to storage once. For each non-folder entry already in the index, it does one of two things.
 * If no bitmap is loaded, it decodes the stored PNG into memory and notifies the listener. If a
 * bitmap is loaded, it compares the entry's modification time with the indexed timestamp: a stored
 * -1 is filled in, and any other mismatch deletes the bitmap, file and index entry, then tells the
 * listener. Entries not in the index are skipped.
 */
package app.thumbs;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;

public final class ThumbnailLoader implements Runnable {

    public final FileEntry[] thumbs;

    @Override
    public final void run() {

        for (final FileEntry entry : thumbs) {

            if (!entry.folder) {

                final String href = entry.href;

                try {

                    if (ThumbnailCache.index.has(href)) {

                        if (!ThumbnailCache.bitmaps.containsKey(href)) {

                            final Bitmap thumbnail = ThumbnailCache.decodeThumbnail(href);

                            if (thumbnail != null) {

                                ThumbnailCache.bitmaps.put(href, thumbnail);

                                final ThumbnailCache.ThumbnailListener listener = ThumbnailCache.listeners.get(href);
                                if (listener != null) {
                                    AppExecutors.post(() -> listener.onLoaded(href, thumbnail));
                                }

                            } else {
                                // An index entry whose file can't be decoded is dropped, so later
                                // loads don't try it again.
                                ThumbnailCache.index.remove(href);
                            }

                        } else {

                            final String lastModified = entry.lastModified;

                            // An entry without a time is left as it is; the loop goes on.
                            if (lastModified == null)
                                continue;

                            // Parsed in the default time zone to whole seconds. A string that
                            // doesn't match throws ParseException, which is caught below, so that
                            // entry is skipped.
                            final long timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                                    Locale.getDefault()).
                                    parse(lastModified).
                                    getTime();

                            final long indexTimestamp = ThumbnailCache.index.getJSONObject(href).getLong("timestamp");

                            if (indexTimestamp != timestamp) {

                                // A stored -1 is overwritten with the parsed time, and the loaded
                                // thumbnail is kept.
                                if (indexTimestamp == -1) {
                                    ThumbnailCache.index.getJSONObject(href).put("timestamp", timestamp);
                                } else {

                                    ThumbnailCache.bitmaps.remove(href);

                                    final String filePath = ThumbnailCache.index.getJSONObject(href).getString("filename");
                                    ThumbnailCache.storage.delete(filePath);

                                    ThumbnailCache.index.remove(href);

                                    final ThumbnailCache.ThumbnailListener listener = ThumbnailCache.listeners.get(href);
                                    if (listener != null) {
                                        AppExecutors.post(() -> listener.onRemoved(href));
                                    }
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                    LogUtil.log(ThumbnailCache.logTag, "Failed to load thumbnail at: " + href);
                    LogUtil.log(ThumbnailCache.logTag, "message: " + e.getMessage());
                }
            }
        }

        // The index is written even when nothing changed, once after the loop rather than per
        // entry.
        ThumbnailCache.storage.write("________/_", ThumbnailCache.index.toString().getBytes());
    }

    public ThumbnailLoader(final FileEntry[] thumbs) {
        this.thumbs = thumbs;
    }
}
