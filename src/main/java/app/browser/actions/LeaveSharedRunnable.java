/*
 * Runs after shares are left from a selection: it first ends selection mode, restoring the
 * navigator, and then reloads the presenter's list.
 */
package app.browser.actions;

public final class LeaveSharedRunnable implements Runnable {
    public final SelectionMode selectionMode;

    public LeaveSharedRunnable(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public final void run() {
        SelectionMode selectionMode = this.selectionMode;
        selectionMode.onBack();
        selectionMode.presenter.view.reloadItems();
    }
}
