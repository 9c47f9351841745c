package app.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melterio.networks.android.R;
import com.melterio.preview.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

import app.BaseActivity;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.thumbs.ItemActionRegistry.ItemAction;
import app.upload.EncryptedFileSource;
import app.upload.LocalFileStore;

/**
 * Opens files: images and portal-rendered documents in the preview pager, anything else in another
 * app after a download with a progress dialog.
 */
public final class FileOpener {
    public static final String TAG = FileOpener.class.getSimpleName();

    private FileOpener() {
    }

    public interface FileReadyCallback {
        void onFileReady(File file);
    }

    /**
     * What the download dialog shows besides the percentage.
     */
    public static class ProgressInfo {
        public String title;
        public long downloadedSize;
        public long totalSize;
    }

    public static boolean isImage(final FileEntry entry) {
        // An unknown extension gives null and counts as not an image.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(entry.extension);
        return mimeType != null && mimeType.contains("image/");
    }

    /**
     * Images are decoded in the app; other files only when the portal can render them as pages.
     */
    private static boolean canPreview(final FileEntry entry) {
        return isImage(entry) || entry.actionsAllowed != null && entry.actionsAllowed.previewStatus != null
                && entry.actionsAllowed.previewStatus.preview;
    }

    /**
     * Shows entry in the preview pager over the previewable items, where position indexes items.
     * path is the folder a delete from the preview applies to; allowActions false (old versions,
     * snapshots) hides the actions. A file that cannot be previewed opens in another app.
     */
    public static void openPreview(final BaseActivity activity, final FileEntry entry, final int position,
                                   final FileEntry[] items, final String path, final boolean allowActions) {
        if (!canPreview(entry)) {
            openFile(activity, entry, false);
            return;
        }
        final JSONArray files = new JSONArray();
        int index = 0;
        try {
            for (int i = 0; i < items.length; i++) {
                if (canPreview(items[i])) {
                    if (i < position) index++;
                    files.put(items[i].toJson());
                }
            }
        } catch (final JSONException e) {
            throw new RuntimeException(e);
        }
        activity.startActivity(new Intent(activity, PreviewActivity.class).putExtra("_", files.toString())
                .putExtra("__", index).putExtra("___", path).putExtra("____", allowActions));
    }

    /**
     * Downloads the file and opens it in another app; editable lets that app write it back.
     */
    public static void openFile(final BaseActivity activity, final FileEntry entry, final boolean editable) {
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(entry.extension);
        downloadAndOpen(activity, entry, new OpenFileCallback(mimeType, activity, localFile(activity, entry), editable));
    }

    /**
     * Downloads the file (an offline copy is decrypted instead) into the provider's shared files,
     * showing a progress dialog, then hands the file to callback on the UI thread.
     */
    public static void downloadAndOpen(final BaseActivity activity, final FileEntry entry, final FileReadyCallback callback) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_download, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.downloadCancel).setOnClickListener(new OpenInCancelListener(dialog, entry.href));
        dialog.setOnDismissListener(new OpenInDismissListener(entry.href));
        final OpenInListener listener = new OpenInListener(activity, localFile(activity, entry), callback, dialog, view);
        dialog.show();
        if (LocalFileStore.isOffline(entry.href)) {
            new EncryptedFileSource(entry).registerRequest(entry, ItemAction.OpenIn, listener);
        } else {
            NetworkClient.downloadFile(entry, ItemAction.OpenIn, listener);
        }
    }

    /**
     * The decoded href under the cache's shared_files, the folder the file provider serves as
     * open_files, so a write-back names the item.
     */
    private static File localFile(final Context context, final FileEntry entry) {
        return new File(context.getCacheDir(), "shared_files" + Uri.decode(entry.href));
    }

    /**
     * Copies the downloaded data into the file and reports progress and failures to the dialog.
     */
    private static final class OpenInListener implements NetworkClient.TransferListener {
        public final BaseActivity activity;
        public final File file;
        public final FileReadyCallback callback;
        public final AlertDialog dialog;
        public final ProgressBar progressBar;
        public final TextView titleView;
        public final TextView percentView;
        public final ProgressInfo progressInfo = new ProgressInfo();

        public OpenInListener(final BaseActivity activity, final File file, final FileReadyCallback callback,
                              final AlertDialog dialog, final View view) {
            this.activity = activity;
            this.file = file;
            this.callback = callback;
            this.dialog = dialog;
            progressBar = view.findViewById(R.id.downloadProgress);
            titleView = view.findViewById(R.id.downloadTitle);
            percentView = view.findViewById(R.id.downloadPercent);
            progressInfo.title = activity.getString(R.string.downloading);
            titleView.setText(progressInfo.title);
        }

        @Override
        public void onStatus(final int statusCode) {
            // statusCode is a string resource id.
            AppExecutors.post(new ShowMessageAndDismiss(activity, statusCode, dialog));
        }

        @Override
        public void onProgress(final int progress, final long position, final long total) {
            progressInfo.downloadedSize = position;
            progressInfo.totalSize = total;
            AppExecutors.post(new DownloadProgressUpdater(progressInfo, progress, progressBar, titleView,
                    percentView, activity, file.getName()));
        }

        @Override
        public void onData(final InputStream data) {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[16384];
                for (int read; (read = data.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (final IOException e) {
                LogUtil.log(TAG, "saving " + file.getName() + " failed: " + e.getMessage());
                AppExecutors.post(new ShowMessageAndDismiss(activity, R.string.error, dialog));
                return;
            }
            AppExecutors.post(new DismissAfterCallback(callback, file, dialog));
        }
    }
}
