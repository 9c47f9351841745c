package app.portal;

import app.files.model.FileEntry;
import app.log.LogUtil;
import app.prefs.AppStorage;
import app.thumbs.ItemActionRegistry;
import app.thumbs.MemoryCache;

import com.melterio.networks.android.R;

import java.io.File;

/**
 * Loads an item into the cache file, either from the memory cache or
 * by streaming it, and reports to all listeners registered under the key.
 * The listeners are removed afterwards.
 *
 * @see AbstractCacheLoader
 */
public final class CacheLoadTask implements Runnable {
    public final AbstractCacheLoader loader;
    public final FileEntry item;
    public final String key;

    public CacheLoadTask(AbstractCacheLoader loader, FileEntry item, String key) {
        this.loader = loader;
        this.item = item;
        this.key = key;
    }

    @Override
    public final void run() {
        AbstractCacheLoader loader = this.loader;
        FileEntry item = this.item;
        String key = this.key;
        try {
            LogUtil.log(AbstractCacheLoader.TAG, "Started: " + item.name);
            File target = AppStorage.cache.createTempFile();
            String path = item.href;

            // The file's bytes held in chunk 0 of the memory cache, keyed by the item's href, write
            // the cache file from memory and skip streaming; preview pages alone do not.
            if (MemoryCache.cacheMap.containsKey(path) && MemoryCache.cacheMap.get(path).chunks.containsKey(0)) {
                LogUtil.log(AbstractCacheLoader.TAG, "loading cache: " + item.name);
                loader.saveCacheFile(item, key, target);
            } else {
                // prepare() runs before isValid(), which decides whether streaming may proceed.
                loader.prepare();
                if (loader.isValid()) {
                    LogUtil.log(AbstractCacheLoader.TAG, "providing to temp file: " + item.name);
                    loader.streamToCache(item, key, target);
                } else {
                    LogUtil.log(AbstractCacheLoader.TAG, "request is not verified: " + item.name);
                    // An unverified request reports the loader's error message id to each listener
                    // as its status.
                    int messageId = loader.getErrorMessageId();
                    for (NetworkClient.TransferListener listener : ItemActionRegistry.getActions(key)) {
                        listener.onStatus(messageId);
                    }
                }
            }
        } catch(Exception e) {
            LogUtil.log(AbstractCacheLoader.TAG, "error: " + item.name + ". " + e.getMessage());
            // On any exception, each listener receives the R.string.error resource id as its
            // status.
            for (NetworkClient.TransferListener listener : ItemActionRegistry.getActions(key)) {
                listener.onStatus(R.string.error);
            }
        }
        // Runs after success, rejection and caught exceptions alike, so no listener stays
        // registered under this key.
        ItemActionRegistry.removeAll(key);
    }
}
