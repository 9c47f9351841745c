/*
 * Handles a server status reply for locally stored files; the body is a JSON array of objects with
 * path, status and lastModified. Known items reported missing are removed from LocalFileStore.
 * Known items whose timestamp changed, or that carry a warning, get the new timestamp, are evicted
 * from MemoryCache and are passed again to LocalFileStore.makeOffline together with onDone. An
 * error shows a toast with the error's message when a context is present.
 */
package app.upload;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.CustomToast;
import app.files.cache.ItemInfo;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.thumbs.MemoryCache;

public class UploadStatusCallback extends NetworkClient.ResponseCallback {
    public final Context context;
    public final Runnable onDone;

        @Override
        public void onSuccess(Object result) throws JSONException {
            String body = (String) result;
            final ArrayList missingItems;
            final ArrayList changedItems;
            JSONArray response;
            missingItems = new ArrayList();
            changedItems = new ArrayList();
            response = new JSONArray(body);
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                String itemPath = item.getString("path");

                ItemInfo localItem = LocalFileStore.items.get(itemPath);
                // Status must equal "OK" exactly; anything else counts as missing. A path not in the
                // local store is skipped.
                if (localItem != null && item.getString("status").equals("OK")) {
                    String lm = item.getString("lastModified");
                    // An item is skipped only when the lastModified values match and it has no
                    // warning. For example "t1" against a stored "t1" without a warning is
                    // skipped, but a warning forces a refresh even when the timestamps are equal.
                    if (!localItem.hasWarning && lm.equals(localItem.lastModified)) {
                        continue;
                    }

                    localItem.setLastModified(lm);
                    changedItems.add(localItem);

                } else if (localItem != null) {
                    missingItems.add(localItem);
                }

            }

            // onDone is passed only to makeOffline, so when nothing changed this callback does not
            // run it.
            if (!missingItems.isEmpty()) {
                LocalFileStore.removeItems((FileEntry[]) missingItems.toArray(new FileEntry[0]));
            }

            if (!changedItems.isEmpty()) {
                Iterator entries = changedItems.iterator();

                while (entries.hasNext()) {
                    MemoryCache.remove(((FileEntry) entries.next()).href);
                }

                LocalFileStore.makeOffline(context, this.onDone, (FileEntry[]) changedItems.toArray(new FileEntry[0]));
            }
        }

    @Override
    public void onError(Exception error) {
        if (context != null) {

            CustomToast.makeToast(context, error.getLocalizedMessage()).show();
        }
    }

    public UploadStatusCallback(Context retryOnFail, Context context, Runnable onDone) {
        super(retryOnFail);
        this.context = context;
        this.onDone = onDone;

    }

}
