package app.actions;

import android.view.MenuItem;

import com.melterio.browser.activities.FileBrowserActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Bottom navigation listener bound to one FileBrowserActivity.
 */
public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final FileBrowserActivity activity;

    public BottomNavListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * A tab opens the destination of the same id, as the drawer entries do; every tab counts as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.navigateTo(item.getItemId());
        return true;
    }
}
