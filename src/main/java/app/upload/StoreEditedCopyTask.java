/*
 * Copies an edited file into the item's encrypted local copy, then records the given size and a
 * server-adjusted modification time on the item and saves the registry. If reading or writing
 * fails, a MarkCopyFailedTask is posted instead.
 */
package app.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import app.files.cache.ItemInfo;
import app.util.ShareUtils;

public final class StoreEditedCopyTask implements Runnable {
    public final File file;
    public final ItemInfo item;
    public final long size;

    @Override
        public final void run() {
            File file = this.file;
            ItemInfo item = this.item;
            long size = this.size;

            // Both streams close when this block exits, so the copy is complete before any time is
            // recorded.
            try (InputStream inStream = new FileInputStream(file);
                 OutputStream outStream = LocalFileStore.openEncrypted(item.cacheName)) {
                final byte[] buffer = new byte[16 * 1024];

                while(true) {
                    int bytesRead = inStream.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }

                    outStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException | GeneralSecurityException e) {
                // Returning here leaves the item's size and time unchanged.
                AppExecutors.post(new MarkCopyFailedTask(item));
                return;
            }

            Date mockDate = new Date();

            // shift the current local time by the time zone offset and the server's time offset
            int offset = Calendar.getInstance().getTimeZone().getOffset(mockDate.getTime());
            // For a zone at UTC+2, offset is 7,200,000 ms, so with serverTimeOffset 0 the time
            // moves back two hours.
            mockDate.setTime(mockDate.getTime() - (offset - ShareUtils.serverTimeOffset));

            String lastModified = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(mockDate);

            // Once MarkModifiedCallable has set size and time, onModifiedSet saves the registry.
            AsyncHelper.execute(new MarkModifiedCallable(item, size, lastModified), null, true).then(LocalFileStore::onModifiedSet);
            return;

    }

    public StoreEditedCopyTask(File file, ItemInfo item, long size) {
        this.file = file;
        this.item = item;
        this.size = size;
    }
}
