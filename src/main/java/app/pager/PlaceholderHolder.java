package app.pager;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/** Holder for the {@link FrameLayout} container of a page. */
public final class PlaceholderHolder extends RecyclerView.ViewHolder
{
    /**
     * Single view type value for holders of page containers.
     */
    public static final int VIEW_TYPE = 0;

    public PlaceholderHolder(FrameLayout container) {
        super(container);
    }
}
