/*
 * Background callable that writes a finished transfer's new size and lastModified onto the shared
 * item, then returns it so the next async stage receives the updated entry.
 */
package app.upload;

import app.async.AsyncHelper;
import app.files.cache.ItemInfo;
import app.files.model.FileEntry;

/**
 * Background step that stores size and lastModified, clears progress and marks the display time
 * for recomputation.
 */
public final class MarkModifiedCallable implements AsyncHelper.BackgroundCallable {
    public final ItemInfo item;
    public final long size;
    public final String lastModified;

    @Override
    public final Object call() {
        FileEntry entry = this.item;
        long size = this.size;
        String lastModified = this.lastModified;


        entry.setSize(size);
        // Assigned directly instead of through setLastModified, which LastModifiedCallback uses.
        entry.lastModified = lastModified;
        entry.prettyTimeStale = true;
        // -1 is the cleared value that ProgressClearTask and UploadCleanupTask also set.
        entry.setProgress(-1);
        return entry;
    }

    public MarkModifiedCallable(ItemInfo item, long size, String lastModified) {
        this.item = item;
        this.size = size;
        this.lastModified = lastModified;
    }
}
