/*
 * Turns a folder listing from JSON into a root entry, its items and paging fields, writes it back
 * with toJson, and treats two listings as equal by root, items and hasMore.
 */
package app.cache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Objects;

import app.files.model.FileEntry;

/** One folder listing as fetchResources returns it; the folder cache keeps these by folder. */
public class CacheEntry {

    public FileEntry root;
    public FileEntry[] entries;
    public boolean hasMore;
    public int totalCount;
    public String errorType;

    public CacheEntry fillFrom(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        root = object.has("root") ? new FileEntry(object.getJSONObject("root")) : null;
        JSONArray items = object.optJSONArray("items");
        // A missing items key gives zero entries rather than null.
        entries = new FileEntry[items == null ? 0 : items.length()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new FileEntry(items.getJSONObject(i));
        }
        hasMore = object.optBoolean("hasMore");
        // Defaults to the parsed item count, so three items and no totalCount give 3.
        totalCount = object.optInt("totalCount", entries.length);
        errorType = object.optString("errorType");
        return this;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray items = new JSONArray();
        for (FileEntry entry : entries) {
            items.put(entry.toJson());
        }
        // A null root removes the key, which fillFrom then reads back as a null root.
        return new JSONObject()
                .put("root", root == null ? null : root.toJson())
                .put("items", items)
                .put("hasMore", hasMore)
                .put("totalCount", totalCount)
                .put("errorType", errorType);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheEntry)) return false;
        CacheEntry other = (CacheEntry) o;
        // totalCount and errorType are left out, and hashCode uses only entries, which stays
        // consistent with this.
        return hasMore == other.hasMore && Objects.equals(root, other.root) && Arrays.equals(entries, other.entries);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(entries);
    }
}
