/*
 * Decides whether select-all is offered: only while fewer entries are selected than the
 * presenter's handler can select.
 */
package app.browser.actions;

import app.files.model.FileEntry;

public class SelectAllItem extends SelectionMode.SelectionCounter {
    public final SelectionMode selectionMode;
    /**
     * Holds -1 until the first isEnabled call counts the selectable entries, and that count is
     * reused afterwards; e.g. with 5 selectable entries and 5 selected, the item hides.
     */
    public int cachedCount = -1;

    public SelectAllItem(SelectionMode selectionMode) {
        selectionMode.super();
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isEnabled() {
        if (this.cachedCount == -1) {
            this.cachedCount = 0;

            for(FileEntry entry : this.selectionMode.presenter.entries) {
                if (this.selectionMode.presenter.handler.canSelect(entry)) {
                    ++this.cachedCount;
                }
            }
        }

        return this.selectionMode.selected.size() < this.cachedCount;
    }
}
