/*
 * Runnable that sets the progress of the given upload task's item to 100 when run.
 */
package app.upload;

public final class ProgressFinishTask implements Runnable {

        public final UploadTask task;

        @Override
        public final void run() {
            this.task.item.setProgress(100);
        }


    public ProgressFinishTask(UploadTask task) {
            this.task = task;
        }

}
