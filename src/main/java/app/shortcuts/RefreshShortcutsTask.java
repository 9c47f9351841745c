/*
 * Tells the adapter that every row changed; ReloadShortcutsTask posts it after replacing the
 * shortcut list.
 */
package app.shortcuts;

public final class RefreshShortcutsTask implements Runnable {

    public final ShortcutAdapter owner;

    public RefreshShortcutsTask(ShortcutAdapter me) {
        this.owner = me;
    }

    @Override
    public final void run() {
        owner.notifyDataSetChanged();
    }

}
