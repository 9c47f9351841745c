/*
 * Page change callback that keeps the preview activity's title and delete button in step with the
 * selected page.
 */
package app.preview;

import android.net.Uri;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.melterio.preview.PreviewActivity;

public class PreviewPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final PreviewActivity activity;
    public final PreviewPagerAdapter adapter;

    public PreviewPageChangeListener(final PreviewActivity activity, final PreviewPagerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(final int position) {
        // The name is run through Uri.decode before it is shown. adapter.items and activity.files
        // are read at the same index, so both must list pages in the same order.
        this.activity.setTitle(Uri.decode(this.adapter.items.get(position).name));
        final PreviewActivity activity = this.activity;
        activity.deleteButton.setVisibility(activity.files[position].deleted ? View.GONE : View.VISIBLE);
    }
}
