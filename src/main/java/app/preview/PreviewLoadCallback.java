package app.preview;

import android.graphics.Bitmap;
import android.view.View;

import com.melterio.networks.android.R;

import app.log.LogUtil;
import app.text.StringHelper;
import app.concurrent.AppExecutors;
public class PreviewLoadCallback implements PreviewLoadListener {

    public final PreviewAdapter.PreviewViewHolder holder;

    /**
     * Text shown under the progress bar while the page loads.
     */
    public final String status;

    public PreviewLoadCallback(final PreviewAdapter.PreviewViewHolder holder, final String status) {
        this.holder = holder;
        this.status = status;
    }

    /**
     * A result for a page the holder no longer shows is dropped; data that did not decode is an
     * error.
     */
    public void onLoaded(final Bitmap bitmap, final int position) {
        if (bitmap == null) {
            onError(holder.itemView.getContext().getString(R.string.error));
        } else if (holder.getBindingAdapterPosition() == position) {
            AppExecutors.post(new FadeInRunnable(holder, bitmap));
        }
    }

    public void onError(final String message) {
        LogUtil.log(WebPreviewLoader.TAG, StringHelper.newBuilder("preview failed: ").append(message).toString());
        AppExecutors.post(() -> {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusView.setText(message);
            holder.statusView.setVisibility(View.VISIBLE);
        });
    }
}
