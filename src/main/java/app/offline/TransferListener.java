/*
 * Keeps the transfer notices of one TransferNotifier current as upload-queue events arrive.
 * Progress events redraw the ongoing notice from the owner's completed count and pending map.
 * Completions, errors and removals change those counts, and once every remaining path is done the
 * listener posts the done notice and stops the owner's service. All counters live on the owner, so
 * the listener and the notifier share them.
 */
package app.offline;

import android.app.Notification;

import com.melterio.networks.android.R;

import app.upload.UploadQueue;

import androidx.core.app.NotificationCompat;
public class TransferListener implements UploadQueue.UploadListener {
    public final TransferNotifier owner;
    /**
     * Set once the service has been told to stop, so onComplete does not post the done notice a
     * second time.
     */
    public boolean finished;
    /**
     * Last percentage and pending count drawn; onProgress skips rebuilding the notice when both
     * are unchanged.
     */
    public int progress, count;

    public TransferListener(TransferNotifier owner) {
        this.owner = owner;
        finished = false;
        progress = 0;
        count = 0;
    }

    @Override
    public void onProgress(String path, int p) {
        int size = owner.pending.size();
        // With nothing pending there is no notice to update.
        if (size == 0) {
            return;
        }
        // Integer percentage rounded down; for example 3 done of 4 pending gives 75.
        int prog = 100 * owner.completedCount / size;
        if (prog == progress && size == count) {
            return;
        }

        progress = prog;
        count = size;

        String doneStr = owner.service.getString(owner.type.getDoneText());
        NotificationCompat.Builder builder = owner.progressBuilder;
        builder.setProgress(100, prog, false);
        builder.setContentTitle(owner.service.getString(owner.type.getProgressText()));
        builder.setContentText(owner.service.getString(R.string.notiProgress, owner.completedCount, size, doneStr));
        Notification not = builder.build();
        // At 100 percent the progress notice is not posted again; the done notice posted by finish
        // follows instead.
        if (prog < 100) {
            owner.manager.notify(owner.type.getJobKind(), not);
        }
    }

    @Override
    public void onComplete(String path) {
        owner.completedCount++;
        if (owner.completedCount >= owner.pending.size() && !finished) {
            finish();
        }
    }

    public final void finish() {
        String text;
        // Exactly one finished file takes the single-file text; any other count is formatted into
        // the multi-file text, so 3 gives that text filled with 3.
        if (owner.completedCount == 1) {
            text = owner.service.getString(owner.type.getSingleFileText());
        }
        else {
            text = owner.service.getString(owner.type.getMultiFilesText(), owner.completedCount);
        }

        NotificationCompat.Builder builder = owner.doneBuilder;
        builder.setContentText(text);

        Notification not = builder.build();
        owner.manager.notify(owner.type.getPriority(), not);

        finished = true;
        owner.service.stopForeground(true);
        owner.service.stopSelf();
    }

    public void removeTransfer(String path) {
        // Removing a failed or cancelled path shrinks the total. With 3 pending and 2 completed,
        // dropping the third leaves 2 of 2 and calls finish; dropping the only path left ends the
        // service without a done notice.
        if (owner.pending.remove(path) != null) {
            if (owner.pending.isEmpty()) {
                finished = true;
                owner.service.stopForeground(true);
                owner.service.stopSelf();
            }
            else if (owner.completedCount >= owner.pending.size()) {
                finish();
            }
        }
    }

    @Override
    public void onError(String path) {
        removeTransfer(path);
    }

    @Override
    public void onRemoved(String path) {
        removeTransfer(path);
    }
}
