/*
 * Supplies ViewPager2 with one page per entry of items. The page count follows the list size, and
 * each page is created from its position alone.
 */
package app.preview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import app.files.model.FileEntry;

/**
 * One PreviewFragment per file; items keeps the indexes of PreviewActivity.files.
 */
public class PreviewPagerAdapter extends FragmentStateAdapter {
    public final List<FileEntry> items;

    public PreviewPagerAdapter(final FragmentActivity activity, final List<FileEntry> items) {
        super(activity);
        this.items = items;
    }

    @Override
    public Fragment createFragment(final int position) {
        // Only the position is handed to the fragment; the entry itself is not passed.
        return PreviewFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // An empty list gives a pager with no pages.
        return items.size();
    }
}
