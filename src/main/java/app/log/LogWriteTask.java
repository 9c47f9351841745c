/*
 * Formats one log line, appends it to the shared log stream, and rotates log files by size.
 */
package app.log;

import app.prefs.AppStorage;

import java.io.File;

public final class LogWriteTask implements Runnable {
    public final String message;
    public final long timestamp;

    @Override
    public final void run() {
        long time = this.timestamp;
        String text = this.message;
        try {
            // The line is the formatted timestamp, a tab, the message and a newline, encoded with
            // the platform default charset.
            byte[] bytes = (LogUtil.DATE_FORMAT.format(Long.valueOf(time)) + ":\t" + text + "\n").getBytes();
            LogUtil.LOG_STREAM.write(bytes);
            int length = LogUtil.BYTES_WRITTEN + bytes.length;
            LogUtil.BYTES_WRITTEN = length;
            // Start a new log file after 51200 bytes and keep at most four files
            if (length >= 51200) {
                LogUtil.LOG_STREAM.close();
                AppStorage appStorage = LogUtil.LOG_CACHE;
                File file = new File(appStorage.getDirectory(), "_______/" + System.currentTimeMillis());
                // Creates the log directory first so the new file can be opened when the directory
                // does not exist yet.
                file.getParentFile().mkdirs();
                LogUtil.LOG_STREAM = appStorage.openOutputStream(file, true);
                LogUtil.BYTES_WRITTEN = 0;
                File[] files = appStorage.listFiles("_______");
                // With six listed files, indexes 0 and 1 are deleted, leaving the last four in
                // listing order.
                if (files.length > 4) {
                    for (int i = 0; i < files.length - 4; i++) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception unused) {
            System.out.println("Robin - error on writing log to the file");
        }
    }

    public LogWriteTask(long time, String text) {
        this.timestamp = time;
        this.message = text;
    }
}
