package app.files.cache;

import org.json.JSONException;
import org.json.JSONObject;

import app.files.model.FileEntry;

/**
 * A file the app keeps locally (an offline copy or an upload), with its local state. cacheName is the
 * name of its copy in AppStorage.files.
 */
public class ItemInfo extends FileEntry {

    public String cacheName;
    public boolean active;
    public boolean pending;
    public boolean uploading;
    public boolean failed;

    public ItemInfo(JSONObject json) throws JSONException {
        super(json);
        cacheName = json.optString("cacheName", null);
        uploading = json.optBoolean("uploading");
        failed = json.optBoolean("failed");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson()
                .put("cacheName", cacheName)
                .put("uploading", uploading)
                .put("failed", failed);
    }
}
