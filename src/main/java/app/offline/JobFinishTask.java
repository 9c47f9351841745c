/*
 * Runnable that reports a scheduled job as done to the offline access service, calling jobFinished
 * with its stored parameters; false asks the scheduler not to reschedule.
 */
package app.offline;

import android.app.job.JobParameters;

import com.melterio.services.OfflineAccessService;

public final class JobFinishTask implements Runnable
{
    public final OfflineAccessService service;
    public final JobParameters params;

    public JobFinishTask(OfflineAccessService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void run() {
        service.jobFinished(params, false);
    }
}
