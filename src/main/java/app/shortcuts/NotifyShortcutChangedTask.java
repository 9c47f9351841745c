package app.shortcuts;

public final class NotifyShortcutChangedTask implements Runnable {

    public final ShortcutAdapter owner;
    public final int index;

    public NotifyShortcutChangedTask(ShortcutAdapter me, int index) {
        this.owner = me;
        this.index = index;
    }

    @Override
    public final void run() {
        // Covers exactly one row, at the position captured when the row was bound, then notifies a full data set change.
        owner.notifyItemRangeRemoved(index, 1);
        owner.notifyDataSetChanged();
    }

}
