package app.preview;

/**
 * Shows download progress in a page's holder. Needs the main thread because it changes views.
 */
public final class PageProgressRunnable implements Runnable {
    public final PreviewAdapter.PreviewViewHolder holder;
    public final int progress;
    public final String status;

    public PageProgressRunnable(final PreviewAdapter.PreviewViewHolder holder, final int progress, final String status) {
        this.holder = holder;
        this.progress = progress;
        this.status = status;
    }

    @Override
    public final void run() {
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setProgress(progress);
        holder.statusView.setText(status);
    }
}
