/*
 * Carries a FragmentStateAdapter, a fragment and its container layout into a FragmentManager
 * lifecycle callback; it overrides none of the callbacks, so each keeps its default behaviour.
 */
package app.pager;

import android.widget.FrameLayout;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
public class AdapterPostCallback extends FragmentManager.FragmentLifecycleCallbacks {
    public final FragmentStateAdapter adapter;
    public final Fragment fragment;
    public final FrameLayout layout;

    public AdapterPostCallback(FragmentStateAdapter adapter, Fragment fragment, FrameLayout layout) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.layout = layout;
    }

}
