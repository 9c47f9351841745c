/*
 * Applies old-to-new path pairs to the stored shortcuts, then asks the task's activity to reload
 * its shortcut list. RenameRunnable posts this runnable after renaming a folder.
 */
package actionmenu;

import android.util.Pair;

import app.shortcuts.ShortcutStore;

public final class RefreshFilesRunnable implements Runnable 
{
	public final ActionMenuDialog.ActionMenuTask task;
    public final Pair<String, String>[] pairs;
	
	public RefreshFilesRunnable(final ActionMenuDialog.ActionMenuTask task, final Pair<String, String>[] pairs)
	{
		this.task = task;
        this.pairs = pairs;
	}

	@Override
	public final void run()
	{
		ShortcutStore.replaceShortcuts(this.pairs);
		task.dialog.activity.shortcutAdapter.reloadShortcutsAsync();
	}
}
