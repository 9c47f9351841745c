/*
 * Runnable that returns an item to idle: not uploading, not failed, no warning, progress 100.
 */
package app.upload;

import app.files.cache.ItemInfo;

public final class ResetUploadRunnable implements Runnable {
    public final ItemInfo item;

    @Override
    public final void run() {
        ItemInfo item = this.item;
        item.uploading = false;
        item.failed = false;
        item.setHasWarning(false);
        item.setProgress(100);
    }

    public ResetUploadRunnable(ItemInfo item) {
        this.item = item;
    }
}
