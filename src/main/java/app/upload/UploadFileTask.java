/*
 * Copies bytes written into a pipe for a provider URI into the cache's uploads folder, deletes the
 * provider's temporary copy, and queues the saved file for upload. The read end pipe[0] is drained
 * until end of stream, so the upload step is reached only after the writer closes its end. A first
 * path segment of open_files marks an edited item; any other URI is treated as a camera capture
 * and renamed with a timestamp.
 */
package app.upload;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melterio.providers.MelterioFileProvider;

import app.log.LogUtil;

import app.text.StringHelper;

import app.portal.NetworkClient;
import app.thumbs.ItemActionRegistry;

import app.concurrent.AppExecutors;
import app.async.AsyncHelper;
import app.files.cache.ItemInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class UploadFileTask implements AsyncHelper.Task {
    public final ParcelFileDescriptor[] descriptors;
    public final MelterioFileProvider provider;
    public final Uri uri;

    public UploadFileTask(MelterioFileProvider provider, Uri uri, ParcelFileDescriptor[] descriptors) {
        this.provider = provider;
        this.uri = uri;
        this.descriptors = descriptors;
    }

    @Override
    public final void run() throws FileNotFoundException {
        MelterioFileProvider melterioFileProvider = this.provider;
        Uri uri = this.uri;
        ParcelFileDescriptor[] pipe = this.descriptors;
        Objects.requireNonNull(melterioFileProvider);
        String tag = MelterioFileProvider.TAG;
        LogUtil.log(tag, "writing into: " + uri);
        boolean openFile = "open_files".equals(uri.getPathSegments().get(0));
        String encodedPath = uri.getEncodedPath();
        // The item path starts at the second slash of the still-encoded path: for
        // /open_files/docs/a%20b.txt it is /docs/a%20b.txt, and the file name taken below is
        // a%20b.txt.
        String itemPath = encodedPath.substring(encodedPath.indexOf(47, 1));
        LogUtil.log(tag, "updating item: " + itemPath);
        String fileName = itemPath.substring(itemPath.lastIndexOf(47) + 1);
        File file = new File(melterioFileProvider.getContext().getCacheDir(), StringHelper.newBuilder("uploads/").append(fileName).toString());
        LogUtil.log(tag, StringHelper.newBuilder("making directories, result: ").append(file.getParentFile().mkdirs()).toString());
        // Copy the written data into a local upload file, then drop the provider's temporary copy
        try (InputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(pipe[0]);
             OutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[16384];
            while (true) {
                int read = autoCloseInputStream.read(buffer);
                if (read == -1) {
                    break;
                } else {
                    fileOutputStream.write(buffer, 0, read);
                }
            }
            // Unlike the item path, this uses the decoded path without its leading slash, so
            // /open_files/docs/a%20b.txt gives docs/a b.txt, resolved against shared_files for
            // edits or images for captures.
            String path = uri.getPath().substring(1);
            int slashIndex = path.indexOf(47);
            String relativePath = path.substring(slashIndex + 1);
            File tempDir = new File(melterioFileProvider.getContext().getCacheDir() + (openFile ? "/shared_files" : "/images"));
            File tempFile = new File(tempDir, relativePath);
            // Deletion runs only when the canonical temp file lies inside the temp directory, so a
            // relative path whose .. segments lead outside deletes nothing.
            boolean deleted = isWithin(tempDir, tempFile) && tempFile.delete();
            LogUtil.log(MelterioFileProvider.TAG, "deleting temp file in file provider, result: " + deleted);
            // Remove parent directories left empty, stopping at the cache directory
            while (deleted) {
                tempFile = tempFile.getParentFile();
                // File.delete fails on a non-empty directory, so the climb stops at the first
                // parent still holding files, or at the cache directory.
                if (tempFile.equals(melterioFileProvider.getContext().getCacheDir())) {
                    break;
                } else {
                    deleted = tempFile.delete();
                }
            }
        } catch (IOException e) {
            // Copy failures, including failing to open the output file, surface unchecked; only
            // the FileInputStream opened below throws the declared FileNotFoundException.
            throw new RuntimeException(e);
        }
        if (openFile) {
            LocalFileStore.pending.remove(itemPath);
            ItemActionRegistry.removeAction(itemPath, ItemActionRegistry.ItemAction.Download);
            ItemInfo item = LocalFileStore.items.get(itemPath);
            // Only an offline item is reset and gets the edited copy as its local copy.
            if (item != null && LocalFileStore.isOffline(itemPath)) {
                AppExecutors.post(new ResetUploadRunnable(item));
                AppExecutors.longTasks.execute(new StoreEditedCopyTask(file, item, file.length()));
            }
        } else {
            LogUtil.log(tag, "preparing capture file name");
            // Keeps the directory part through its last slash and appends the current time in the
            // dd-MM-yyyy HH-mm-ss pattern, URI-encoded so its space becomes %20, plus .jpg; the
            // written file name is discarded.
            itemPath = itemPath.substring(0, itemPath.lastIndexOf(47) + 1) + Uri.encode(new SimpleDateFormat("dd-MM-yyyy HH-mm-ss", Locale.getDefault()).format(new Date())) + ".jpg";
            LogUtil.log(tag, "capture name: " + itemPath);
        }
        NetworkClient.StreamInfo streamInfo = new NetworkClient.StreamInfo(itemPath, new FileInputStream(file), file.length());
        Context context = melterioFileProvider.getContext();
        LogUtil.log(UploadQueue.TAG, "upload single file");
        UploadQueue.startUploads(context, new NetworkClient.StreamInfo[]{streamInfo}, null);
    }

    /**
     * Appending the separator keeps a sibling such as images2 from matching images; a
     * canonicalization failure counts as outside, so nothing is deleted.
     */
    private static boolean isWithin(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
