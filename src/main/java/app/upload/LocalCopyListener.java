package app.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicInteger;

import app.concurrent.AppExecutors;
import app.files.cache.ItemInfo;
import app.log.LogUtil;
import app.portal.NetworkClient;

/**
 * Receives the download of one offline item and stores it as the item's local copy. The item's
 * state follows: queued (pending), downloading (active), encrypting (progress 100), done or failed
 * (warning). done runs on the UI thread when left reaches 0.
 */
public final class LocalCopyListener implements NetworkClient.TransferListener {
    public final ItemInfo item;
    public final AtomicInteger left;
    public final Runnable done;

    public LocalCopyListener(ItemInfo item, AtomicInteger left, Runnable done) {
        this.item = item;
        this.left = left;
        this.done = done;
    }

    /** Called with an error message id when the download failed. */
    @Override
    public void onStatus(int message) {
        LogUtil.log(LocalFileStore.TAG, "download failed: " + item.href);
        finish(false);
    }

    @Override
    public void onProgress(int percent, long position, long total) {
        AppExecutors.post(() -> {
            item.pending = false;
            item.active = true;
            item.setProgress(percent);
        });
        UploadQueue.notifyListeners(listener -> listener.onProgress(item.href, percent));
    }

    @Override
    public void onData(InputStream data) {
        AppExecutors.post(() -> {
            item.active = false;
            item.setProgress(100);
        });
        // Read here, on the loader's thread: the loader closes data once onData returns.
        try (InputStream in = data; OutputStream out = LocalFileStore.openEncrypted(item.cacheName)) {
            byte[] buffer = new byte[16 * 1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | GeneralSecurityException e) {
            LogUtil.log(LocalFileStore.TAG, "storing failed: " + e);
            finish(false);
            return;
        }
        finish(true);
    }

    private void finish(boolean stored) {
        synchronized (LocalFileStore.class) {
            LocalFileStore.pending.remove(item.href);
        }
        AppExecutors.post(() -> {
            item.pending = false;
            item.active = false;
            item.setHasWarning(!stored);
            item.setProgress(-1);
            AppExecutors.main.execute(LocalFileStore::save);
        });
        if (stored) {
            UploadQueue.notifyListeners(listener -> listener.onComplete(item.href));
        } else {
            UploadQueue.notifyListeners(listener -> listener.onError(item.href));
        }
        if (left.decrementAndGet() == 0 && done != null) {
            AppExecutors.post(done);
        }
    }
}
