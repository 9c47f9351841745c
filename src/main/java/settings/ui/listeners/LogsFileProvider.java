/*
 * Merges the cached log files into one text file under the cache directory's shared_files folder
 * and returns that File, which ShareLogsCallback casts its result to. The shared log stream is
 * closed before the cached files are read.
 */
package settings.ui.listeners;

import android.content.Context;

import com.melterio.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.async.AsyncHelper;
import app.log.LogUtil;
import app.prefs.AppStorage;

public final class LogsFileProvider implements AsyncHelper.BackgroundCallable {
    public final SettingsActivity activity;

    public LogsFileProvider(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() {
        Context context = activity;
        // create a temporary (one-time) file for the log stream to be written to
        File tempLogFile = new File(context.getCacheDir() + "/shared_files", "appLogs.txt");
        tempLogFile.getParentFile().mkdirs();

        // merge all the logs into a single file
        try (OutputStream tempFile = new FileOutputStream(tempLogFile)) {
            // close the log stream
            LogUtil.LOG_STREAM.close();
            byte[] logBytes = null;
            // Files are appended in listing order. A successful write skips to the next file,
            // while a failed read or write appends an error line naming that file.
            for (File logFile : LogUtil.LOG_CACHE.listFiles("_______")) {
                try {
                    logBytes = AppStorage.cache.read("_______/" + logFile.getName());
                    try {
                        tempFile.write(logBytes);
                        continue;
                    } catch (Exception e) {
                        // fall through to the error message
                    }
                } catch (Exception e) {
                    logBytes = null;
                }
                String err = "could not get logs from file " + logFile.getName();
                tempFile.write(err.getBytes());
            }
            // This receives the bytes of the last file read, or null if no file was listed or the
            // last read failed.
            LogUtil.writeLogBytes(logBytes);
        } catch (IOException e) {
            LogUtil.log(LogUtil.TAG, "error on logs file: " + e);
        }
        // The file is returned even after a logged IOException, so it may hold only part of the
        // logs.
        return tempLogFile;
    }
}
