/*
 * Adds the dialog entry's href as a shortcut when clicked. The dialog closes, the path is added to
 * ShortcutStore's shared list, a save task is queued on AppExecutors.main, and the activity's
 * shortcut list reloads.
 */
package actionmenu;

import android.view.View;

import app.log.LogUtil;
import app.shortcuts.SaveShortcutsTask;
import app.shortcuts.ShortcutStore;
import app.concurrent.AppExecutors;
public final class AddShortcutListener implements View.OnClickListener 
{
    public final ActionMenuDialog dialog;

    public AddShortcutListener(final ActionMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        this.dialog.dismiss();
        
        final String shortcutPath = this.dialog.entry.href;
        LogUtil.log(ShortcutStore.TAG, "adding shortcut");
        ShortcutStore.shortcutPaths.add(shortcutPath);
        AppExecutors.main.execute(SaveShortcutsTask.INSTANCE);
        this.dialog.activity.shortcutAdapter.reloadShortcutsAsync();
    }
}
