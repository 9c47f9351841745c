package app.preview;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Runnable that shows a decoded thumbnail in a preview page holder, fading photoView in over 200
 * ms from fully transparent. It then hides the holder's spinner and status text.
 */
public final class FadeInRunnable implements Runnable {
    public final PreviewAdapter.PreviewViewHolder holder;

    public final Bitmap thumbnail;

    public FadeInRunnable(final PreviewAdapter.PreviewViewHolder holder, final Bitmap thumbnail) {
        this.holder = holder;
        this.thumbnail = thumbnail;
    }

    @Override
    public final void run() {
        final PreviewAdapter.PreviewViewHolder holder = this.holder;
        final Bitmap thumbnail = this.thumbnail;
        holder.photoView.setVisibility(View.VISIBLE);
        // Alpha must be zero before the bitmap is set, or the image would show fully visible for a
        // moment before the animation starts.
        holder.photoView.setAlpha(0f);
        holder.photoView.setImageBitmap(thumbnail);
        ObjectAnimator.ofFloat(holder.photoView, View.ALPHA, 0f, 1f).setDuration(200).start();
        holder.progressBar.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
    }
}
