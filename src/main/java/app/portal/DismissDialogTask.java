package app.portal;

import app.PasscodeLock;

public final class DismissDialogTask implements Runnable {
    public final PortalApi.ApiHandler holder;

    public DismissDialogTask(PortalApi.ApiHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        PasscodeLock.ConflictHandler callback = (PasscodeLock.ConflictHandler) holder;
        // Requires a ConflictHandler and dismisses the dialog kept in its holder.
        callback.holder.dialog.dismiss();
    }
}
