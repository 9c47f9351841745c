/*
 * Runnable that writes the first rendered page of a document to the persistent ThumbnailCache,
 * keyed by the file's href. It converts the entry's lastModified text into milliseconds. It stores
 * the bytes only when ThumbnailCache.isStale reports the stored copy out of date for that time.
 */
package app.preview;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;

import app.files.model.FileEntry;
import app.log.LogUtil;
import app.thumbs.ThumbnailCache;

public final class ThumbnailSaver implements Runnable {
    public final ThumbnailDownloadCallback loader;
    public final FileEntry item;
    public final byte[] bytes;

    public ThumbnailSaver(final ThumbnailDownloadCallback loader,
                          final FileEntry item, final byte[] bytes) {
        this.loader = loader;
        this.item = item;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        final FileEntry item = this.item;
        final byte[] bytes = this.bytes;
        try {
            // The pattern has no zone or fraction, so the time is read in the device's default
            // time zone. Text whose start does not fit the pattern raises ParseException, which is
            // logged, and nothing is saved.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            final long lastModified = format.parse(item.lastModified).getTime();
            final String key = item.href;
            if (ThumbnailCache.isStale(key, lastModified)) {
                ThumbnailCache.storeThumbnail(key, lastModified, bytes);
            }
        } catch (final JSONException | IOException | ParseException error) {
            LogUtil.log(WebPreviewLoader.TAG, new StringBuilder("failed to save thumbnail for: \"").
                    append(item.name).append("\". error:")
                    .append(error.getMessage()).toString());
        }
    }
}
