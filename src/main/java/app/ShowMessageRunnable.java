package app;

/**
 * Shows the given message for the delete task's activity.
 */
public final class ShowMessageRunnable implements Runnable {
    public final DeleteCallback task;
    public final String message;

    public ShowMessageRunnable(DeleteCallback task, String message) {
        this.task = task;
        this.message = message;
    }

    /**
     * Builds and shows a toast, so it is posted to the UI thread rather than run directly.
     */
    @Override
    public void run() {
        CustomToast.makeToast(task.activity, message).show();
    }
}
