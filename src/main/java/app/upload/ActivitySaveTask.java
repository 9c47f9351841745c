/*
 * Runs on the main executor when ActivitySaveScheduler fires after LastModifiedCallback finishes,
 * so the lastModified values just applied are included. Each FileEntry's toJson output becomes one
 * value of the object.
 */
package app.upload;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.files.model.FileEntry;
import app.prefs.AppStorage;
import app.text.StringHelper;

/**
 * Writes every activity item, keyed by its path, as one JSON object to app file storage.
 */
public final class ActivitySaveTask implements Runnable {
    public static final ActivitySaveTask instance = new ActivitySaveTask();

    @Override
    public final void run() {
        try {

            JSONObject data = new JSONObject();
            for (Map.Entry<String, FileEntry> item : UploadRegistry.activityItems.entrySet()) {
                data.put(item.getKey(), item.getValue().toJson());
            }
            // An empty map still writes "{}". A JSONException from put skips the write and is only
            // logged.
            AppStorage.files.write("___________", data.toString().getBytes());
        } catch (JSONException err) {
            StringHelper.logJsonError("error on update activity json file. \n", err, UploadRegistry.TAG);
        }
    }
}
