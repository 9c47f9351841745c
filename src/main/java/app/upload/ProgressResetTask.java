/*
 * Runnable that marks an upload's item as neither uploading nor failed and sets its progress to
 * 100, leaving the warning flag as it was.
 */
package app.upload;

import app.files.cache.ItemInfo;

public final class ProgressResetTask implements Runnable {
    public final UploadTask task;

    @Override
    public final void run() {
        ItemInfo item = this.task.item;
        item.uploading = false;
        item.failed = false;
        item.setProgress(100);
    }

    public ProgressResetTask(UploadTask task) {
        this.task = task;
    }
}
