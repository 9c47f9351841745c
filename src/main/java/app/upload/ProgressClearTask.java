/*
 * Runnable that sets the upload task's item progress to -1 when run.
 */
package app.upload;

public final class ProgressClearTask implements Runnable {
    public final UploadTask task;

    @Override
    public final void run() {
        this.task.item.setProgress(-1);
    }

    public ProgressClearTask(UploadTask task) {
        this.task = task;
    }
}
