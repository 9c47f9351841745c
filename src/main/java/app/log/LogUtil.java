/*
 * Front end of the file logger. Each log call captures the time and thread name, then queues a
 * LogWriteTask on the low-priority executor, so the file write happens off the caller's thread.
 * LOG_STREAM and BYTES_WRITTEN are static state shared with the write and rewrite tasks, which
 * swap the stream and reset the counter.
 */
package app.log;

import app.prefs.AppStorage;

import app.concurrent.AppExecutors;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class LogUtil {
    public static final AppStorage LOG_CACHE = AppStorage.cache;
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy MMM dd HH:mm:ss.SSS", Locale.ROOT);
    public static final String TAG = "d";
    /**
     * Bytes written to the current log file; LogWriteTask compares it with the rotation limit.
     */
    public static int BYTES_WRITTEN = 0;
    public static OutputStream LOG_STREAM = null;

    public static void log(String tag, String message) {
        // Taken here rather than in the task, so a queued line keeps the time it was logged.
        long currentTimeMillis = System.currentTimeMillis();
        String line = Thread.currentThread().getName() + ": " + tag + ", " + message;
        // Messages tagged with the executor class are not written to the file
        if (!AppExecutors.class.getSimpleName().equals(tag)) {
            AppExecutors.low.execute(new LogWriteTask(currentTimeMillis, line));
        }
    }

    /**
     * A null argument opens a fresh file named by the current time on the calling thread; non-null
     * bytes are written asynchronously into the last file.
     */
    public static void writeLogBytes(byte[] bytes) {
        if (bytes != null) {
            AppExecutors.low.execute(new LastLogRewriteTask(bytes));
            return;
        }
        try {
            LOG_STREAM = LOG_CACHE.createOutputStream("_______/" + System.currentTimeMillis());
        } catch (GeneralSecurityException | IOException e) {
            log(TAG, "error on rewriting last logs: " + e);
        }
    }
}
