/*
 * Scroll-change listener holding the file browser activity; it performs no action when the scroll
 * position changes.
 */
package app.actions;

import androidx.core.widget.NestedScrollView;

import com.melterio.browser.activities.FileBrowserActivity;

public final class ScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final FileBrowserActivity activity;

    public ScrollListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing in the drawer reacts to its scrolling.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }
}
