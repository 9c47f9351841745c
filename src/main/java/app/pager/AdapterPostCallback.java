package app.pager;

import android.widget.FrameLayout;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import q0.c0_2;
import q0.m_2;

/**
 * Stores the adapter, fragment and container; overrides nothing from its base type.
 */
public class AdapterPostCallback extends c0_2.k_2 {
    public final FragmentStateAdapter adapter;
    public final m_2 fragment;
    public final FrameLayout layout;

    public AdapterPostCallback(FragmentStateAdapter adapter, m_2 fragment, FrameLayout layout) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.layout = layout;
    }

}
