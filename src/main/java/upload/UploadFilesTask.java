/*
 * Opens an input stream for each picked URI and pairs it with a target path and size to build the
 * entries for the upload queue. It posts an error toast for each URI that fails to open. When at
 * least one stream opened, UploadQueue receives the entries together with an UploadStartedTask to
 * run once uploads begin.
 */
package upload;

import android.net.Uri;

import app.log.LogUtil;
import app.portal.NetworkClient;
import app.upload.UploadQueue;

import com.melterio.upload.ExternalUploadActivity;

import app.concurrent.AppExecutors;
import androidx.appcompat.app.AlertDialog;
import java.io.FileNotFoundException;

public final class UploadFilesTask implements Runnable {
    public final AlertDialog dialog;
    public final ExternalUploadActivity activity;
    public final Uri[] uris;

    @Override
    public final void run() {
        ExternalUploadActivity externalUploadActivity = this.activity;
        Uri[] uriList = this.uris;
        AlertDialog alertDialog = this.dialog;
        // Sized for every URI. Because index advances only on success, failures leave null slots
        // at the end: with three URIs and the second failing, slots 0 and 1 are filled and slot 2
        // stays null, and the full array is passed on.
        NetworkClient.StreamInfo[] streamInfos = new NetworkClient.StreamInfo[uriList.length];
        int index = 0;
        for (Uri uri : uriList) {
            try {
                // Every entry gets the same path, built from the upload folder and the current
                // file name text, and the same fileSize, whatever its URI.
                streamInfos[index] = new NetworkClient.StreamInfo(externalUploadActivity.uploadFolderPath + "/" + externalUploadActivity.fileNameView.getText(), externalUploadActivity.getContentResolver().openInputStream(uri), externalUploadActivity.fileSize);
                index++;
            } catch (FileNotFoundException e) {
                LogUtil.log("ExternalUploadActivity", "Fail to upload file. \n" + e);
                AppExecutors.post(new UploadErrorTask(externalUploadActivity));
            }
        }
        // The streams that opened are queued once; when none did, only the error toast shows.
        if (index > 0) {
            UploadQueue.startUploads(externalUploadActivity, streamInfos, new UploadStartedTask(externalUploadActivity, alertDialog));
        }
    }

    public UploadFilesTask(ExternalUploadActivity externalUploadActivity, Uri[] uriList, AlertDialog alertDialog) {
        this.activity = externalUploadActivity;
        this.uris = uriList;
        this.dialog = alertDialog;
    }
}
