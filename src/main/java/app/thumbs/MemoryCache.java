/*
 * Keeps downloaded byte chunks in memory, grouped by href and keyed by chunk index, within a 30 MB
 * budget. Each href has one node in an LRU queue, and that node moves to the tail on every read or
 * write. totalSize tracks the sum of all chunk lengths. After each put, trim evicts whole hrefs
 * from the queue head until the total fits, but it keeps the last remaining href.
 */
package app.thumbs;

import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class MemoryCache {

    private static final long MAX_TOTAL_SIZE = 30 * 1024 * 1024; // 30MB
    public static final Queue<Pair<String, Entry>> lruQueue = new LinkedList<>();
    public static final Map<String, Entry> cacheMap = new HashMap<>();
    public static long totalSize = 0;

    public static byte[] getChunk(final String href, final int index) {

        final Entry entry = cacheMap.get(href);
        if (entry == null)
            return null;
        // Pair equality compares both fields, and Entry uses identity, so this matches the node
        // that put created for this exact href and entry.
        final Pair<String, Entry> refreshEntry = new Pair<>(href, entry);
        lruQueue.remove(refreshEntry);
        lruQueue.add(refreshEntry);

        // Returns null when the href is cached but this chunk index was never stored.
        return entry.chunks.get(index);
    }

    public static void trim() {
        // For example, 31 MB spread over two hrefs evicts the older one. A single href holding 40
        // MB stays, because the last node is never evicted.
        while (totalSize > MAX_TOTAL_SIZE && lruQueue.size() > 1) {
            final Pair<String, Entry> entry = lruQueue.remove();
            int sum = 0;
            for (byte[] chunk : entry.second.chunks.values())
                sum += chunk.length;
            totalSize -= sum;
            cacheMap.remove(entry.first);
        }
    }

    public static void remove(final String href) {
        if (cacheMap.containsKey(href)) {
            final Entry entry = cacheMap.remove(href);
            lruQueue.remove(new Pair<>(href, entry));
            for (byte[] chunk : entry.chunks.values())
                totalSize -= chunk.length;
        }
    }

    public static class Entry {
        public String lastModified;
        public Map<Integer, byte[]> chunks;

        /**
         * The href is not stored here. Only the timestamp and an empty chunk map are kept.
         */
        public Entry(String href, String lastModified) {
            this.lastModified = lastModified;
            this.chunks = new HashMap<>();
        }
    }

    public static synchronized void put(
            final String id,
            final int index,
            final byte[] data,
            final String lastModified) {

        Entry entry = null;

        // lastModified is taken only when the first chunk for an id arrives. Later puts don't
        // update it.
        if (cacheMap.get(id) != null) {
            entry = cacheMap.get(id);
        } else {
            entry = new Entry(id, lastModified);
        }

        final byte[] replaced = entry.chunks.put(index, data);

        cacheMap.put(id, entry);
        // The href's one queue node moves to the end, as the most recent.
        lruQueue.remove(new Pair<>(id, entry));
        lruQueue.add(new Pair<>(id, entry));

        // A chunk put again under its index gives back the bytes of the one it replaces.
        totalSize += data.length - (replaced == null ? 0 : replaced.length);

        trim();
    }

}
