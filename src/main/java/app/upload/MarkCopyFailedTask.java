/*
 * Marks an item whose local copy could not be stored: its progress is cleared (-1) and it shows a
 * warning.
 */
package app.upload;

import app.files.cache.ItemInfo;

public final class MarkCopyFailedTask implements Runnable {
    public final ItemInfo item;

    @Override
        public final void run() {
        ItemInfo item = this.item;
        item.setProgress(-1);
        item.setHasWarning(true);
    }

    public MarkCopyFailedTask(ItemInfo item) {
        this.item = item;
    }
}
