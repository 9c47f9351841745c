/*
 * Loads the thumbnail index JSON from storage into ThumbnailCache.index and drops the entries
 * whose PNG file no longer exists. One shared instance serves as the Runnable. Any failure,
 * including an absent or malformed index file, is only logged.
 */
package app.thumbs;

import java.util.ArrayList;
import java.util.Iterator;

import app.log.LogUtil;
import app.text.StringHelper;
import org.json.JSONObject;

public final class ThumbnailJunkCleaner implements Runnable {

    public static final ThumbnailJunkCleaner INSTANCE = new ThumbnailJunkCleaner();

    @Override
    public final void run() {

        try {

            ThumbnailCache.index = new JSONObject(new String(ThumbnailCache.storage.read("________/_")));

            // Keys are collected first and removed after the loop, because removing entries while
            // iterating keys() could break the iteration.
            final ArrayList<String> junks = new ArrayList<>();

            for (final Iterator<String> i = ThumbnailCache.index.keys(); i.hasNext(); ) {

                final String href = i.next();

                final String fileName = ThumbnailCache.index.getJSONObject(href).getString("filename");

                // entries whose thumbnail file no longer exists
                if (!ThumbnailCache.storage.exists(fileName)) {
                    junks.add(href);
                }
            }

            // The removals change only the in-memory index; it is not written back to storage
            // here.
            if (!junks.isEmpty()) {

                LogUtil.log(ThumbnailCache.logTag, "removing junk thumbnails");

                for (String name : junks) {
                    ThumbnailCache.index.remove(name);
                }
            }

        } catch (final Exception e) {
            LogUtil.log(ThumbnailCache.logTag, StringHelper.newBuilder("failed to load thumbnails JSON, ").
                    append(e.getMessage()).
                    toString());
        }
    }
}
