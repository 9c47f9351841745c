/*
 * Rebuilds the adapter's list from ShortcutStore, then posts RefreshShortcutsTask, so the queued
 * redraw reads the new list.
 */
package app.shortcuts;

import app.concurrent.AppExecutors;

public final class ReloadShortcutsTask implements Runnable {

    public final ShortcutAdapter owner;

    public ReloadShortcutsTask(ShortcutAdapter me) {
        this.owner = me;
    }

    @Override
    public final void run() {
        owner.shortcuts = owner.loadShortcuts();
        AppExecutors.post(
                new RefreshShortcutsTask(owner));
    }
}
