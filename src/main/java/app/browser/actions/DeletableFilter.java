/*
 * Accepts only entries not already deleted; SelectionMode uses it for the delete action.
 */
package app.browser.actions;

import app.files.model.FileEntry;

public final class DeletableFilter implements SelectionMode.ItemFilter {
    public static final DeletableFilter INSTANCE = new DeletableFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return !entry.deleted;
    }
}
