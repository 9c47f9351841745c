/*
 * Runnable that starts an offline sync pass. It reads the locally stored items, then queues a
 * last-modified check for them under the share root on the main executor. The job is not finished
 * here: a JobFinishTask for the same job parameters goes into the status callback instead, and run
 * returns once the check is queued.
 */
package app.offline;

import android.app.job.JobParameters;

import com.melterio.services.OfflineAccessService;

import app.concurrent.AppExecutors;
import app.files.cache.ItemInfo;
import app.portal.GetLastModifiedTask;
import app.upload.LocalFileStore;
import app.upload.UploadStatusCallback;
import app.util.ShareUtils;

import java.util.Objects;

public final class OfflineSyncTask implements Runnable
{
    public final OfflineAccessService service;
    public final JobParameters params;

    public OfflineSyncTask(OfflineAccessService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void run() {
        OfflineAccessService service = this.service;
        JobParameters params = this.params;
        // Fails fast with NullPointerException when no service was given.
        Objects.requireNonNull(service);
        ItemInfo[] items = LocalFileStore.getItems();
        JobFinishTask finishTask = new JobFinishTask(service, params);
        String path = ShareUtils.rootPath;
        UploadStatusCallback callback = new UploadStatusCallback(service, service, finishTask);
        AppExecutors.main.execute(new GetLastModifiedTask(path, items, callback));
    }
}
