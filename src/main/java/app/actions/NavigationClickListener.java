package app.actions;

import android.view.Gravity;
import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;

public final class NavigationClickListener implements View.OnClickListener {

    public final FileBrowserActivity activity;

    public NavigationClickListener(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // With more than one back-stack entry this acts as back; otherwise it calls the drawer
        // with gravity START.
        if (activity.backStack.getBackStackEntryCount() > 1) {
            activity.onBackPressed();
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
