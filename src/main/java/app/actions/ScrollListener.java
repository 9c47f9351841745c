package app.actions;

import androidx.core.widget.NestedScrollView;

import com.melterio.browser.activities.FileBrowserActivity;

/**
 * Nested scroll listener bound to one FileBrowserActivity.
 */
public final class ScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final FileBrowserActivity activity;

    public ScrollListener(FileBrowserActivity activity) {
        this.activity = activity;
    }
}
