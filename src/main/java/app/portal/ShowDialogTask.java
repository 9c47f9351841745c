/*
 * Opens a ConflictResolveDialog for a ServerTaskHandler. Before showing it, the task clears the
 * handler's handled flag and stores the reply JSON on its command, so the dialog works from that
 * data.
 */
package app.portal;

import actionmenu.ConflictResolveDialog;
import app.BaseActivity;

import org.json.JSONObject;

public final class ShowDialogTask implements Runnable {
    public final NetworkClient.ApiHandler holder;
    public final JSONObject json;

    public ShowDialogTask(NetworkClient.ApiHandler holder, JSONObject json) {
        this.holder = holder;
        this.json = json;
    }

    @Override
    public final void run() {
        NetworkClient.ApiHandler holder = this.holder;
        JSONObject json = this.json;
        BaseActivity.ServerTaskHandler callback = (BaseActivity.ServerTaskHandler) holder;
        // Slot 0 of the handled array is reset before the dialog opens.
        callback.handled[0] = false;
        callback.command.json = json;
        new ConflictResolveDialog(callback.activity, callback.command, callback.holder)
                .show();
    }
}
