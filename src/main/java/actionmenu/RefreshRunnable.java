/*
 * Reloads the activity's shortcut list. DeleteListener hands it to confirmDelete to run after a
 * delete.
 */
package actionmenu;

public final class RefreshRunnable implements Runnable
{
    public final ActionMenuDialog dialog;

    public RefreshRunnable(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        this.dialog.activity.shortcutAdapter.reloadShortcutsAsync();
    }
}
