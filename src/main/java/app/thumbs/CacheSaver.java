/*
 * Turns a map of folder path to cache entry into one JSON object and writes it to storage under
 * the key "_". Entries with null values are logged and left out of the JSON. A JSON error is
 * rethrown unchecked, so nothing is written on that run.
 */
package app.thumbs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.log.LogUtil;
import app.cache.CacheEntry;
import org.json.JSONException;
import org.json.JSONObject;

public final class CacheSaver implements Runnable {

    public final HashMap entries;

    @Override
    public final void run() {

        final HashMap entries = this.entries;

        final JSONObject json = new JSONObject();

        try {

            for (final Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {

                if (entry.getValue() != null) {

                    json.put((String) entry.getKey(), ((CacheEntry) entry.getValue()).toJson());

                } else {
                    LogUtil.log(CacheConfig.logTag, "folder \"" + (String) entry.getKey() +
                            "\" is null in cache, removing...");
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // getBytes uses the platform default charset, and the whole map is saved on each run.
        CacheConfig.storage.write("_",
                json.
                        toString().
                        getBytes());
    }

    public CacheSaver(final HashMap entries) {
        this.entries = entries;
    }
}
