package app.actions;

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
}
