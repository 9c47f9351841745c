/*
 * Page-change callback that forwards both c, given a position, and a, given a state, to b(false)
 * on the enforcer, ignoring the argument values.
 */
package app.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

public class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final FragmentStateAdapter.FragmentMaxLifecycleEnforcer holder;

    public PageChangeCallback(FragmentStateAdapter.FragmentMaxLifecycleEnforcer holder) {
        this.holder = holder;
    }
    @Override
    public void c(int position) {
        holder.b(false);
    }
    @Override
    public void a(int state) {
        holder.b(false);
    }
}
