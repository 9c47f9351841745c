/*
 * Runnable that applies a new progress value to an upload's item and then sends it to every upload
 * listener through a ProgressNotifier.
 */
package app.upload;

import app.files.cache.ItemInfo;

public final class ProgressUpdateTask implements Runnable {
    public final UploadTask upload;
        public final int progress;

    @Override
    public final void run() {
        UploadTask upload = this.upload;
        int progress = this.progress;
        ItemInfo item = upload.item;

        // Item state changes only when the value differs, so 40 after 40 is skipped, yet listeners
        // are notified either way.
        if (item.progress != progress) {
            item.failed = false;
            item.uploading = true;
            item.setHasWarning(false);
            item.setProgress(progress);
        }

        UploadQueue.notifyListeners(new ProgressNotifier(upload, progress));
    }

    public ProgressUpdateTask(UploadTask upload, int progress) {
        this.upload = upload;
        this.progress = progress;
    }
}
