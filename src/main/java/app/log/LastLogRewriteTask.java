/*
 * Runnable that reopens the last listed file in the log directory and writes a held byte array
 * into it, replacing the shared log stream. Any failure is reported through LogUtil.log instead of
 * being thrown.
 */
package app.log;

import app.prefs.AppStorage;

import java.io.File;

public final class LastLogRewriteTask implements Runnable {
    public final byte[] data;

    @Override
    public final void run() {
        byte[] bytes = this.data;
        try {
            AppStorage appStorage = LogUtil.LOG_CACHE;
            File[] files = appStorage.listFiles("_______");
            // Reopen the last listed log file and write the bytes into it
            LogUtil.LOG_STREAM = appStorage.createOutputStream("_______/" + files[files.length - 1].getName());
            LogUtil.LOG_STREAM.write(bytes);
        } catch (Exception e) {
            // An empty directory listing makes the index -1, so that array access throws and also
            // ends up here.
            LogUtil.log(LogUtil.TAG, "error on rewriting last logs: " + e);
        }
    }

    public LastLogRewriteTask(byte[] bytes) {
        this.data = bytes;
    }
}
