/*
 * Background callable that clears the failed and uploading flags of an upload's item, sets its
 * warning flag, and returns that item as its result.
 */
package app.upload;

import app.async.AsyncHelper;
import app.files.cache.ItemInfo;

public final class UploadResetCallable implements AsyncHelper.BackgroundCallable {
    public final UploadTask upload;

    @Override
    public final Object call() {
        ItemInfo item = this.upload.item;
        item.failed = false;
        item.uploading = false;
        item.setHasWarning(true);
        return item;
    }

    public UploadResetCallable(UploadTask upload) {
        this.upload = upload;
    }
}
