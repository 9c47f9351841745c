package app.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.thumbs.MemoryCache;

/**
 * Receives the bytes of one rendered page. It caches them in memory under cacheKey in chunk
 * position + 1 (chunk 0 is the file's own bytes), then reports the decoded bitmap to the callback.
 */
public class ThumbnailDownloadCallback extends NetworkClient.ResponseCallback<byte[]> {
    public final WebPreviewLoader loader;
    public final String key;
    public final String cacheKey;
    public final int position;
    public final FileEntry item;
    public final PreviewLoadListener callback;
    public final PreviewFragment view;

    public ThumbnailDownloadCallback(WebPreviewLoader loader,
                                     final Context context,
                                     String key, String cacheKey, int position,
                                     FileEntry item, PreviewLoadListener callback,
                                     PreviewFragment view) {
        super(context);
        this.loader = loader;
        this.key = key;
        this.cacheKey = cacheKey;
        this.position = position;
        this.item = item;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onError(final Exception error) {
        LogUtil.log(WebPreviewLoader.TAG, new StringBuilder("requestWebPreview error: ")
                .append(item.name).append(". ").append(error.getMessage()).toString());
        view.setStatusText(error.getLocalizedMessage());
        // Clears the in-flight marker, so a later startDownload asks for this page again.
        WebPreviewLoader.loadingKeys.remove(key);
        ((PreviewLoadCallback) callback).onError(error.getLocalizedMessage());
    }

    @Override
    public void onSuccess(byte[] data) {
        final Bitmap thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Clears the in-flight marker, so a later startDownload for this page isn't skipped.
        WebPreviewLoader.loadingKeys.remove(key);
        MemoryCache.put(cacheKey, position + 1, data, item.lastModified);
        // Only the first page is persisted as the file's stored thumbnail.
        if (position == 0) {
            AppExecutors.main.execute(new ThumbnailSaver(this, item, data));
        }
        ((PreviewLoadCallback) callback).onLoaded(thumbnail, position);
    }
}
