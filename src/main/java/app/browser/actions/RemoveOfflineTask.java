/*
 * Background task that removes the local copies of every entry in the current selection;
 * SelectionMode ends selection after it has run.
 */
package app.browser.actions;

import app.files.model.FileEntry;
import app.async.AsyncHelper;
import app.upload.LocalFileStore;

public final class RemoveOfflineTask implements AsyncHelper.Task {
    public final SelectionMode selectionMode;

    public RemoveOfflineTask(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public final void run() {
        LocalFileStore.removeItems(this.selectionMode.selected.toArray(new FileEntry[0]));
    }
}
