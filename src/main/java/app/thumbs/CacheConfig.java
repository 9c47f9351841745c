/*
 * Holds shared static state for the folder cache: a log tag, the storage it writes to, and a map
 * from folder path to cache entry.
 */
package app.thumbs;

import java.util.HashMap;

import app.cache.CacheEntry;
import app.prefs.AppStorage;

public final class CacheConfig {

    public static final String logTag = "h";
    public static final AppStorage storage = AppStorage.cache;

    public static final HashMap<String, CacheEntry> thumbnailEntries = new HashMap<>();

    public static boolean hasEntry(final String folderPath) {

        return thumbnailEntries.containsKey(folderPath);
    }

    public static CacheEntry getEntry(final String folderPath) {

        // Returns null both when the path is absent and when it maps to null, so use hasEntry to
        // tell the two apart.
        return thumbnailEntries.get(folderPath);
    }
}
