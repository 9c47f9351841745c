/*
 * Loads pages of a document that the server renders. prepareDownload opens a viewing session,
 * keeps its id and sets the page count, taken from CounterRegistry when known or otherwise fetched
 * through a DocumentAttributesTask. startDownload then returns a page from MemoryCache when it is
 * current, or starts one PageFetchTask for each page not already in flight.
 * ThumbnailDownloadCallback clears the in-flight mark and caches the result.
 */
package app.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.DocumentAttributesTask;
import app.portal.DocumentPreviewTask;
import app.portal.NetworkClient;
import app.portal.PageFetchTask;
import app.thumbs.CounterRegistry;
import app.thumbs.MemoryCache;
import app.log.LogUtil;
import app.files.model.FileEntry;
import app.concurrent.AppExecutors;

public class WebPreviewLoader implements PreviewDownloader {
    public static final String TAG = "j0";
    /**
     * Shared by all instances. Entries have the form href/position; for example,
     * "/docs/report.pdf" page 2 gives "/docs/report.pdf/2".
     */
    public static final Set<String> loadingKeys = new HashSet<>();

    /**
     * Null until prepareDownload's session request succeeds; startDownload passes the value as it
     * stands to every page fetch.
     */
    public String viewingSessionId;

    @Override
    public void startDownload(final FileEntry entry, int position, final PreviewFragment view, Boolean isLocal, final PreviewLoadListener callback) {
        final String href = entry.href;
        final String key = href + "/" + position;
        // A cached page is delivered only while the value stored with its chunk equals the
        // entry's lastModified; otherwise the page is fetched again.
        if (MemoryCache.cacheMap.containsKey(href) && MemoryCache.cacheMap.get(href).chunks.containsKey(position + 1)
                && entry.lastModified != null && entry.lastModified.equals(MemoryCache.cacheMap.get(href).lastModified)) {
            // Page n is chunk n + 1: chunk 0 holds the file's own bytes (AbstractCacheLoader.saveCache).
            final byte[] chunkData = MemoryCache.getChunk(href, position + 1);
            // If the chunk reads back null, nothing is delivered and no fetch starts for this
            // call.
            if (chunkData != null) {
                final Bitmap thumbnail = BitmapFactory.decodeByteArray(chunkData, 0, chunkData.length);
                ((PreviewLoadCallback) callback).onLoaded(thumbnail, position);
            }
        } else if (!loadingKeys.contains(key)) {
            final String cacheKey = entry.href;
            final String imageKey = cacheKey + "/" + position;
            // Marking the key before the task is queued keeps a second call for the same page from
            // starting another fetch.
            synchronized (WebPreviewLoader.class) {
                loadingKeys.add(imageKey);
            }
            AppExecutors.main.execute(new PageFetchTask(position, viewingSessionId,
                    new ThumbnailDownloadCallback(this, view.getContext(), imageKey, cacheKey, position, entry, callback, view)));
        }
    }

    @Override
    public void prepareDownload(final FileEntry entry, final PreviewFragment view) {
        AppExecutors.main.execute(new DocumentPreviewTask(entry, new NetworkClient.ResponseCallback<JSONObject>(view.getContext()) {
            @Override
            public void onSuccess(JSONObject data) throws JSONException {
                // Each successful prepare replaces the session id that later startDownload calls
                // on this instance use.
                viewingSessionId = data.getString("viewingSessionId");
                final String href = entry.href;
                // A page count already in CounterRegistry is used directly, which skips the
                // attributes request.
                if (CounterRegistry.registry.containsKey(href)) {
                    view.setPageCount(CounterRegistry.registry.get(href));
                } else {
                    AppExecutors.main.execute(new DocumentAttributesTask(viewingSessionId,
                            new PageCountCallback(view, view.getContext(), href)));
                }
            }

            @Override
            public void onError(Exception error) {
                LogUtil.log(TAG,
                        new StringBuilder("requestPreviewSession error: ")
                                .append(entry.name)
                                .append(". ")
                                .append(error.getMessage()).toString());
                // On failure the session id and page count stay unset; only the status text
                // reports the error.
                view.setStatusText(error.getLocalizedMessage());
            }
        }));
    }
}
