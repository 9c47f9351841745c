/*
 * Feeds a RecyclerView of preview pages. The list is empty until PreviewFragment.setPageCount
 * stores a count in pageCount and notifies the adapter. Each bound row is reset to a loading
 * state, and the fragment's downloader is asked for that page, with a PreviewLoadCallback that
 * updates the same holder. The holder's three views are looked up once, when it is created.
 */
package app.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.preview.PreviewActivity;

import app.upload.LocalFileStore;

/**
 * The pages of one previewed file. Binding a page asks the fragment's downloader for it.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
    public final PreviewFragment fragment;
    /**
     * Number of rows; it stays 0, so nothing shows, until the fragment reports the page count.
     */
    public int pageCount;

    public PreviewAdapter(final PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final PreviewViewHolder holder = new PreviewViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.preview_page, parent, false));
        // A tap on the page or on its status text shows or hides the screen's bars.
        final PreviewActivity activity = (PreviewActivity) fragment.requireActivity();
        holder.photoView.setOnClickListener(new PreviewClickListener(activity));
        holder.statusView.setOnClickListener(new StatusClickListener(activity));
        return holder;
    }

    @Override
    public void onBindViewHolder(final PreviewViewHolder holder, final int position) {
        // Holders are reused, so the previous page's image is cleared and hidden before the new
        // page loads; otherwise a recycled row would show the old page until its download
        // finished.
        holder.photoView.setVisibility(View.INVISIBLE);
        holder.photoView.setImageDrawable(null);
        holder.progressBar.setIndeterminate(true);
        holder.progressBar.setVisibility(View.VISIBLE);
        final String status = fragment.getString(R.string.downloading);
        holder.statusView.setText(status);
        holder.statusView.setVisibility(View.VISIBLE);
        // position is the page index, and the offline check runs on each bind to tell the
        // downloader whether the file has a local offline copy.
        fragment.downloader.startDownload(fragment.entry, position, fragment,
                LocalFileStore.isOffline(fragment.entry.href), new PreviewLoadCallback(holder, status));
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photoView;
        public final ProgressBar progressBar;
        public final TextView statusView;

        public PreviewViewHolder(final View view) {
            super(view);
            photoView = view.findViewById(R.id.previewPhoto);
            progressBar = view.findViewById(R.id.previewPageProgress);
            statusView = view.findViewById(R.id.previewPageStatus);
        }
    }
}
