package app.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class FirstPageCallback extends FragmentStateAdapter.a_2 {
    public final FragmentStateAdapter.b_2 holder;

    public FirstPageCallback(FragmentStateAdapter.b_2 holder) {
        super(null);
        this.holder = holder;
    }

    /**
     * Unlike the page-change callback, this one passes true to the holder.
     */
    @Override
    public void a() {
        holder.b(true);
    }
}
