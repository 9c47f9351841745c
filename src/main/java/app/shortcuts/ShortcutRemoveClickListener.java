/*
 * Handles a row's remove button: it drops the path from ShortcutStore's shared set, then queues a
 * save and a reload on AppExecutors.main.
 */
package app.shortcuts;

import android.view.View;

import app.concurrent.AppExecutors;
import app.log.LogUtil;

public final class ShortcutRemoveClickListener implements View.OnClickListener {

    public final ShortcutAdapter owner;
    public final String path;
    public final int position;

    public ShortcutRemoveClickListener(ShortcutAdapter me, String path, int position) {
        this.owner = me;
        this.path = path;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        LogUtil.log(ShortcutStore.TAG, "deleting shortcut");
        ShortcutStore.shortcutPaths.remove(path);
        AppExecutors main = AppExecutors.main;
        // The set is already updated before either task is queued, so both see the removal; the
        // reload carries the bound position so that row is reported removed.
        main.execute(SaveShortcutsTask.INSTANCE);
        main.execute(new ReloadShortcutsAndNotifyTask(owner, position));
    }

}
