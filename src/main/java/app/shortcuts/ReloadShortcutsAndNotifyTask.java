/*
 * Rebuilds the adapter's list from ShortcutStore, then posts a NotifyShortcutChangedTask carrying
 * the row index given at construction, so the refresh runs only after the new list is in place.
 */
package app.shortcuts;

import app.concurrent.AppExecutors;

public final class ReloadShortcutsAndNotifyTask implements Runnable {

    public final ShortcutAdapter owner;
    public final int index;

    public ReloadShortcutsAndNotifyTask(ShortcutAdapter me, int index) {
        this.owner = me;
        this.index = index;
    }

    @Override
    public final void run() {
        owner.shortcuts =
                owner.loadShortcuts();
        AppExecutors.post(
                new NotifyShortcutChangedTask(owner, index)
        );
    }

}
