/*
 * Reloads the activity's shortcuts in the background; SelectionMode passes it to the delete
 * confirmation as a follow-up.
 */
package app.browser.actions;

import com.melterio.browser.activities.FileBrowserActivity;

public final class RefreshRunnable implements Runnable {
    public final FileBrowserActivity activity;

    public RefreshRunnable(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.shortcutAdapter.reloadShortcutsAsync();
    }
}
