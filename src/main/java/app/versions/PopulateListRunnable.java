/*
 * Fills the versions screen once the loader has built its rows. It hides the progress spinner,
 * checks the theme's list divider and the app's divider drawable, then installs a VersionsAdapter
 * over the given items.
 */
package app.versions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;

import divider.DividerAttributes;

public final class PopulateListRunnable implements Runnable {
    public final VersionsLoader task;
    public final VersionsAdapter.VersionListItem[] items;

    public PopulateListRunnable(VersionsLoader task, VersionsAdapter.VersionListItem[] items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void run() {
        VersionsAdapter.VersionListItem[] versionListItem = items;
        VersionsLoader versionLoadTask = task;
        // Must run on the UI thread. The spinner is hidden now that items are
        // ready.
        versionLoadTask.activity.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
        RecyclerView recyclerView = versionLoadTask.activity.findViewById(R.id.versionsList);
        Context themeContext = versionLoadTask.activity;
        // Reads the theme's list-divider attribute. A missing value only logs a warning, and the
        // list is still shown.
        TypedArray styledAttributes = themeContext.obtainStyledAttributes(DividerAttributes.ATTRS);
        if (styledAttributes.getDrawable(0) == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        // A TypedArray must be recycled after use so the framework can reuse it.
        styledAttributes.recycle();

        Context context = versionLoadTask.activity;
        // A missing divider_list drawable is fatal. The exception stops the adapter from being
        // set, so the spinner is already hidden over an empty list.
        if (context.getDrawable(R.drawable.divider_list) == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        recyclerView.setAdapter(new VersionsAdapter(versionLoadTask.activity, versionListItem));
    }
}
