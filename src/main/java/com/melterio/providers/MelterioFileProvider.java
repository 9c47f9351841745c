package com.melterio.providers;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import app.async.AsyncHelper;
import app.concurrent.AppExecutors;

import app.log.LogUtil;

import app.upload.UploadFileTask;
import app.upload.UploadStartedNotifier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class MelterioFileProvider extends FileProvider {

    public static final String TAG = MelterioFileProvider.class.getSimpleName();

    /**
     * The authority must match the provider's declaration in the manifest, or FileProvider rejects
     * the call.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.melterio.networks.android.fileProvider", file);
    }

    /**
     * Called when we need to open a file.
     * <p>
     * In "w" mode a pipe is created, an upload task is started with it and the
     * write end of the pipe is returned.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        LogUtil.log(TAG, "mode: " + mode);
        // Check if "w" mode is required
        if ("w".equals(mode)) {
            // If so, start a new upload task.
            try {
                // createPipe returns the read end at index 0 and the write end at index 1. The
                // caller gets the write end, so the bytes it writes are what the upload task
                // receives.
                ParcelFileDescriptor[] pfds = ParcelFileDescriptor.createPipe();
                UploadStartedNotifier notifier = new UploadStartedNotifier(this);
                // The toast shows on the UI thread; the pipe is read in the background.
                AsyncHelper.execute(() -> { notifier.run(); return null; }, null, true).then(new UploadFileTask(this, uri, pfds), AppExecutors.main);
                return pfds[1];
            } catch (IOException e) {
                LogUtil.log(TAG, e.getMessage());
                // openFile may only throw FileNotFoundException, so pipe failures are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        } else {
            return super.openFile(uri, mode);
        }
    }
}
