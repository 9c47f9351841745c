/*
 * Layout listener that waits for a page container to gain a parent before passing its
 * PlaceholderHolder to the adapter's v. Layout passes while the container is still detached are
 * ignored, and removing itself on the first attached pass means v runs only once.
 */
package app.pager;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class AttachWaiter implements View.OnLayoutChangeListener {
    public final FragmentStateAdapter adapter;
    public final FrameLayout layout;
    public final PlaceholderHolder holder;

    public AttachWaiter(FragmentStateAdapter adapter, FrameLayout layout, PlaceholderHolder holder) {
        this.adapter = adapter;
        this.layout = layout;
        this.holder = holder;
    }

    @Override
    public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Once the container is attached, stop listening and hand the holder to the adapter
        if (layout.getParent() != null) {
            layout.removeOnLayoutChangeListener(this);
            adapter.v(holder);
        }
    }
}
