/*
 * File-list callback used after an upload finishes. When the server search returns entries, all of
 * them are stored through UploadRegistry.saveItems; an empty result or an error is only logged.
 */
package app.upload;

import android.content.Context;

import app.cache.CacheEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
public class UploadSearchCallback extends NetworkClient.FileListCallback {
    public final Context context;

    @Override
    public void onError(Exception e) {
        LogUtil.log(UploadQueue.TAG, "search for uploaded file raised an error: \n" + e);
    }

    @Override
    public void onSuccess(Object result) {
        CacheEntry cr = (CacheEntry)result;
        if (cr.entries.length > 0) {
            UploadRegistry.saveItems(cr.entries, context);
        } else {
            LogUtil.log(UploadQueue.TAG, "couldn't add the item to activity since search returned without results");
        }
    }

    /**
     * The first context goes to the superclass, and the second is kept for saveItems.
     */
    public UploadSearchCallback( Context retryOnFail, Context context) {
        super(retryOnFail);
        this.context = context;

    }

    @Override
    public void onComplete() {}
}
