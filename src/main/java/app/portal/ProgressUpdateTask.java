/*
 * Applies a progress value to the progress bar of a ServerTaskHandler; any other handler type
 * makes run() throw ClassCastException.
 */
package app.portal;

import app.BaseActivity;

public final class ProgressUpdateTask implements Runnable {
    public final NetworkClient.ApiHandler holder;
    public final int progress;

    public ProgressUpdateTask(NetworkClient.ApiHandler holder, int progress) {
        this.holder = holder;
        this.progress = progress;
    }

    @Override
    public final void run() {
        NetworkClient.ApiHandler holder = this.holder;
        int progress = this.progress;
        BaseActivity.ServerTaskHandler callback = (BaseActivity.ServerTaskHandler) holder;
        // Values of 10 or less change nothing. For example, 5 leaves the bar indeterminate, while
        // 42 switches it to determinate and sets 42.
        if (progress > 10) {
            callback.holder.progressBar.setIndeterminate(false);
            callback.holder.progressBar.setProgress(progress);
        }
    }
}
