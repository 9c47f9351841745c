/*
 * Drives the foreground notices for one batch of file transfers, either downloads or uploads. The
 * constructor sets up a notification channel, an ongoing progress builder and a done builder,
 * registers a TransferListener with the upload queue and puts the hosting service into the
 * foreground. The paths to watch are then added with addPending. TransferType supplies every
 * string, icon, id and tag that differs between the two kinds, and the static startService starts
 * the hosting service with the path list as JSON.
 */
package app.offline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import java.util.HashMap;

import app.log.LogUtil;
import app.upload.UploadQueue;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
public final class TransferNotifier {
    /**
     * Log tag used by addPending and startService.
     */
    public static final String TAG = "d";

    public Service service;
    public TransferType type;
    /**
     * Paths finished so far; raised by TransferListener.onComplete and compared against the size
     * of pending.
     */
    public int completedCount;
    public NotificationManager manager;
    public UploadQueue.UploadListener listener;
    public NotificationCompat.Builder progressBuilder, doneBuilder;

    /**
     * Paths counted toward the total, each mapped to 0. TransferListener drops paths that fail or
     * are removed, which shrinks the total.
     */
    public HashMap<String,Integer> pending = new HashMap<>();

    /**
     * Per-kind settings: each constant answers every abstract getter below and decides how the
     * listener is added to UploadQueue.listeners.
     */
    public enum TransferType {
        Download() {
            @Override
            public int getProgressText() {
                return R.string.downloading;
            }

            @Override
            public int getDoneText() {
                return R.string.notiDownloaded;
            }

            @Override
            public int getSingleFileText() {
                return R.string.fileIsAvailableOffline;
            }

            @Override
            public int getMultiFilesText() {
                return R.string.multiFilesAvailableOffline;
            }

            @Override
            public int getCompleteText() {
                return R.string.downloadComplete;
            }

            @Override
            public int getDoneIcon() {
                return R.drawable.download_done;
            }

            @Override
            public int getAnimationIcon() {
                return R.drawable.download_notification_animation;
            }

            // Used as the notification id of the done notice; it differs from getJobKind, so the
            // done notice gets its own id.
            @Override
            public int getPriority() {
                return 4;
            }

            // Id for both startForeground and the progress notice, so progress updates replace the
            // foreground notice.
            @Override
            public int getJobKind() {
                return 3;
            }

            // Put into the notice tap intent under the extra key "_".
            @Override
            public int getSyncMode() {
                return 2;
            }

            @Override
            public int getNavTitleRes() {
                return R.string.fileBrowserNavigationAvailableOffline;
            }

            // Doubles as the channel id for both builders of this kind.
            @Override
            public String getTag() {
                return "--";
            }

            // Download adds to the shared listener list directly, without taking a lock.
            @Override
            public void register(UploadQueue.UploadListener listener) {
                UploadQueue.listeners.add(listener);
            }

            @Override
            public void unregister(UploadQueue.UploadListener listener) {
                UploadQueue.listeners.remove(listener);
            }
        },
        Upload() {
            @Override
            public int getProgressText() {
                return R.string.uploading;
            }

            @Override
            public int getDoneText() {
                return R.string.notiUploaded;
            }

            @Override
            public int getSingleFileText() {
                return R.string.singleFileSynced;
            }

            @Override
            public int getMultiFilesText() {
                return R.string.multiFilesSynced;
            }

            @Override
            public int getCompleteText() {
                return R.string.notifUploadComplete;
            }

            @Override
            public int getDoneIcon() {
                return R.drawable.status_icon_step_5;
            }

            @Override
            public int getAnimationIcon() {
                return R.drawable.upload_notification_animation;
            }

            @Override
            public int getPriority() {
                return 2;
            }

            @Override
            public int getJobKind() {
                return 1;
            }

            @Override
            public int getSyncMode() {
                return 1;
            }

            @Override
            public int getNavTitleRes() {
                return R.string.fileBrowserNavigationUploads;
            }

            @Override
            public String getTag() {
                return "-";
            }

            // Upload changes the shared listener list while holding the UploadQueue class lock.
            @Override
            public void register(UploadQueue.UploadListener listener) {
                synchronized (UploadQueue.class) {
                    UploadQueue.listeners.add(listener);
                }
            }

            @Override
            public void unregister(UploadQueue.UploadListener listener) {
                synchronized (UploadQueue.class) {
                    UploadQueue.listeners.remove(listener);
                }
            }
        };

        public abstract int getProgressText();
        public abstract int getDoneText();
        public abstract int getSingleFileText();
        public abstract int getMultiFilesText();
        public abstract int getCompleteText();
        public abstract int getDoneIcon();
        public abstract int getAnimationIcon();
        public abstract int getPriority();
        public abstract int getJobKind();
        public abstract int getSyncMode();
        public abstract int getNavTitleRes();
        public abstract String getTag();
        public abstract void register(UploadQueue.UploadListener listener);
        public abstract void unregister(UploadQueue.UploadListener listener);
    }

    /**
     * Needs a running service: it reads the notification manager from it and calls startForeground
     * on it before returning.
     */
    public TransferNotifier(Service service, TransferType type) {
        this.service = service;
        this.type = type;
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id is the kind's tag and its name the navigation title; low importance shows
        // the notice without sound.
        NotificationChannel channel = new NotificationChannel(
                this.type.getTag(),
                this.service.getString(this.type.getNavTitleRes()),
                NotificationManager.IMPORTANCE_LOW);

        manager.createNotificationChannel(channel);

        progressBuilder = new NotificationCompat.Builder(this.service, this.type.getTag());
        doneBuilder = new NotificationCompat.Builder(this.service, this.type.getTag());
        // Tapping either notice opens the file browser with the kind's sync mode in extra "_";
        // CLEAR_TOP brings an open browser to the top rather than stacking another.
        Intent intent = new Intent(this.service, FileBrowserActivity.class)
                .putExtra("_", this.type.getSyncMode())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ;
        PendingIntent pending = PendingIntent.getActivity(this.service,
                0, intent, PendingIntent.FLAG_IMMUTABLE);
        int icon = this.type.getAnimationIcon();
        progressBuilder.setSmallIcon(icon);
        // Ongoing keeps the progress notice from being swiped away; it starts at 0 of 100.
        progressBuilder.setOngoing(true);
        progressBuilder.setContentIntent(pending);
        progressBuilder.setContentText(this.service.getString(R.string.processing));
        progressBuilder.setProgress(100, 0, false);
        doneBuilder.setSmallIcon(this.type.getDoneIcon());
        // The done notice clears itself when tapped.
        doneBuilder.setAutoCancel(true);
        doneBuilder.setContentTitle(this.service.getString(this.type.getCompleteText()));
        doneBuilder.setContentIntent(pending);

        // The listener reads this notifier's manager, builders and counters, so it is created only
        // after they are set.
        listener = new TransferListener(this);
        this.type.register(listener);

        // A service started through startForegroundService must call startForeground soon after,
        // which happens here with the first progress notice.
        this.service.startForeground(this.type.getJobKind(), progressBuilder.build());
    }

    /**
     * Duplicate paths collapse into one entry, so the total counts each path once.
     */
    public void addPending(JSONArray array) throws JSONException {
        for (int i=0; i<array.length(); i++) {
            pending.put(array.getString(i), 0);
            LogUtil.log(TAG, "adding " + array.getString(i));
        }
    }

    /**
     * Starts the service that shows the notices for these paths; it hands them to addPending. A
     * foreground service cannot start while the app is in the background: the transfer then runs
     * without its notice.
     */
    public static void startService(Context context, Class<? extends Service> service, JSONArray paths) {
        // An empty list starts nothing, so no notice appears for zero paths.
        if (paths.length() == 0) {
            return;
        }
        try {
            // The list travels as its JSON text in extra "_".
            ContextCompat.startForegroundService(context, new Intent(context, service).putExtra("_", paths.toString()));
        } catch (IllegalStateException e) {
            LogUtil.log(TAG, "no notice: " + e.getMessage());
        }
    }
}
