/*
 * Counter for the make-offline action that also requires the remove-offline counter to match no
 * selected entry; since that counter checks this one the same way, the two never show together.
 */
package app.browser.actions;

import com.melterio.networks.android.R;

public class OfflineSelectItem extends SelectionMode.SelectionCounter {
    public final SelectionMode selectionMode;

    public OfflineSelectItem(SelectionMode selectionMode, SelectionMode.ItemFilter filter) {
        selectionMode.super(filter);
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && this.selectionMode.actions.get(R.id.actionSelectRemoveOffline).count == 0;
    }
}
