package app.portal;

import app.BaseActivity;

public final class DismissDialogTask implements Runnable {
    public final NetworkClient.ApiHandler holder;

    public DismissDialogTask(NetworkClient.ApiHandler holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        BaseActivity.ServerTaskHandler callback = (BaseActivity.ServerTaskHandler) holder;
        // Requires a ServerTaskHandler and dismisses the dialog kept in its holder.
        callback.holder.progressDialog.dismiss();
    }
}
