/*
 * Each fragment takes its file from the hosting PreviewActivity's files array at the position
 * stored in its arguments. It picks a PreviewRequestHandler for images and a WebPreviewLoader
 * otherwise, and puts a PreviewAdapter into a vertical list. prepareDownload then reports back
 * through setPageCount, which hides the loading view and fills the list, or through setStatusText,
 * which hides it and shows a message instead. Both callbacks use views that onCreateView assigns,
 * so it must finish first.
 */
package app.preview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.preview.PreviewActivity;

import app.files.model.FileEntry;

/**
 * One file of the preview pager. Images are downloaded whole and show as one page; other files are
 * rendered by the portal page by page.
 */
public class PreviewFragment extends Fragment {
    /**
     * Screen size, read once by the first image decoded.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * The decoded image of an image file.
     */
    public Bitmap bitmap;

    public FileEntry entry;
    public PreviewDownloader downloader;
    public PreviewAdapter adapter;
    public View loadingView;
    public TextView messageView;

    /**
     * position indexes PreviewActivity.files.
     */
    public static PreviewFragment newInstance(final int position) {
        final PreviewFragment fragment = new PreviewFragment();
        final Bundle args = new Bundle();
        args.putInt("_", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_preview, container, false);
        // requireArguments throws when the fragment was not created through newInstance, and the
        // index must lie within the activity's files array.
        entry = ((PreviewActivity) requireActivity()).files[requireArguments().getInt("_")];
        downloader = FileOpener.isImage(entry) ? new PreviewRequestHandler() : new WebPreviewLoader();
        loadingView = view.findViewById(R.id.previewLoading);
        messageView = view.findViewById(R.id.previewMessage);
        adapter = new PreviewAdapter(this);
        final RecyclerView pages = view.findViewById(R.id.previewPages);
        pages.setLayoutManager(new LinearLayoutManager(getContext()));
        pages.setAdapter(adapter);
        // Called last, so the adapter and views exist before the downloader can report back.
        downloader.prepareDownload(entry, this);
        return view;
    }

    public void setPageCount(final int count) {
        loadingView.setVisibility(View.GONE);
        adapter.pageCount = count;
        // The whole list is refreshed because the count goes from zero to its final value in one
        // step.
        adapter.notifyDataSetChanged();
    }

    public void setStatusText(final String text) {
        loadingView.setVisibility(View.GONE);
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }
}
