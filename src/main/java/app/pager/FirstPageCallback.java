/*
 * Data-set observer that calls b(true) on the given FragmentMaxLifecycleEnforcer whenever a fires;
 * the parent constructor receives null.
 */
package app.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class FirstPageCallback extends FragmentStateAdapter.DataSetChangeObserver {
    public final FragmentStateAdapter.FragmentMaxLifecycleEnforcer holder;

    public FirstPageCallback(FragmentStateAdapter.FragmentMaxLifecycleEnforcer holder) {
        super(null);
        this.holder = holder;
    }

    @Override
    public void a() {
        holder.b(true);
    }
}
