/*
 * Counter for the remove-offline action, enabled only while the make-offline counter matches no
 * selected entry, so the two exclude each other.
 */
package app.browser.actions;

import com.melterio.networks.android.R;

public class RemoveOfflineSelectItem extends SelectionMode.SelectionCounter {
    public final SelectionMode selectionMode;

    public RemoveOfflineSelectItem(SelectionMode selectionMode, SelectionMode.ItemFilter filter) {
        selectionMode.super(filter);
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && this.selectionMode.actions.get(R.id.actionSelectOffline).count == 0;
    }
}
