/*
 * Response callback for a last-modified query. The body is parsed as a JSON array of objects with
 * path and lastModified, and each timestamp is copied onto the matching UploadRegistry activity
 * entry before onDone runs. On error it logs and still runs onDone, so the follow-up step happens
 * in both cases.
 */
package app.upload;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
public class LastModifiedCallback extends NetworkClient.ResponseCallback {
    public final Runnable onDone;

    @Override
    public void onError(Exception error) {
        LogUtil.log(UploadRegistry.TAG, "error when trying to update last modified of activity items \n" + error.toString());
        this.onDone.run();
    }

    @Override
    public void onSuccess(Object result) throws JSONException {
        String body = (String) result;
        JSONArray response = new JSONArray(body);
        for (int i = 0; i < response.length(); i++) {
            JSONObject item = response.getJSONObject(i);
            String itemPath = item.getString("path");

            FileEntry entry = UploadRegistry.activityItems.get(itemPath);
            // lastModified is read even when the path has no entry; a missing key throws
            // JSONException and onDone is then skipped.
            String lm = item.getString("lastModified");
            if (entry != null) {
                entry.setLastModified(lm);
            }

        }
        this.onDone.run();
    }

    public LastModifiedCallback(Context context, Runnable onDone) {
        super(context);
        this.onDone = onDone;
    }
}
