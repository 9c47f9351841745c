/*
 * Runnable that first sets the adapter's i field to false and only then calls s.
 */
package app.pager;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ResumeTask implements Runnable {
    public final FragmentStateAdapter adapter;

    public ResumeTask(FragmentStateAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.i = false;
        adapter.s();
    }
}
