/*
 * UploadTask.onUploadError fills UploadQueue.uploadErrors and chains this shared instance after
 * its cleanup and its uploads save, so the file follows each new error.
 */
package app.upload;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.async.AsyncHelper;
import app.prefs.AppStorage;
import app.text.StringHelper;

/**
 * Writes every upload error body, keyed by href, as one JSON object to file storage.
 */
public final class SaveUploadErrorsTask implements AsyncHelper.BackgroundRunnable {
    public static final SaveUploadErrorsTask instance = new SaveUploadErrorsTask();

    @Override
    public final void run() {
        try {

            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> item : UploadQueue.uploadErrors.entrySet()) {
                data.put(item.getKey(), item.getValue());
            }
            // Goes to AppStorage.files, unlike saveUploadsJson, which uses cache storage. An empty
            // map writes "{}".
            AppStorage.files.write("____________", data.toString().getBytes());
        } catch (JSONException err) {
            StringHelper.logJsonError("error on update upload errors json file. \n", err, UploadQueue.TAG);
        }
    }


}
