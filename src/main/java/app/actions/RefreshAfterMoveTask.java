/*
 * Posted by CopyMoveCompletionTask after a move: rewrites stored shortcuts from each old path to
 * its new one, then asks the activity's shortcut adapter to reload.
 */
package app.actions;

import android.util.Pair;

import com.melterio.browser.activities.FileBrowserActivity;

import app.shortcuts.ShortcutStore;

public final class RefreshAfterMoveTask implements Runnable {
    public final FileBrowserActivity.CopyMoveCallback listener;
    /**
     * Old and new hrefs, in the order of the moved entries.
     */
    public final Pair<String, String>[] pairs;

    public RefreshAfterMoveTask(FileBrowserActivity.CopyMoveCallback listener, Pair<String, String>[] pairs) {
        this.listener = listener;
        this.pairs = pairs;
    }

    @Override
    public final void run() {
        // Rewrites shortcut paths from old to new, then reloads the shortcut list.
        ShortcutStore.replaceShortcuts(pairs);
        listener.activity.shortcutAdapter.reloadShortcutsAsync();
    }
}
