package app.portal;

import app.PasscodeLock;

public final class DismissDialogTask implements Runnable {
    public final NetworkClient.ApiHandler holder;

    public DismissDialogTask(NetworkClient.ApiHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        PasscodeLock.ConflictHandler callback = (PasscodeLock.ConflictHandler) holder;
        // Requires a ConflictHandler and dismisses the dialog kept in its holder.
        callback.holder.dialog.dismiss();
    }
}
