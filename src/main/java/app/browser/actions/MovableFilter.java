/*
 * Accepts only entries not already deleted; SelectionMode uses it for the move action.
 */
package app.browser.actions;

import app.files.model.FileEntry;

public final class MovableFilter implements SelectionMode.ItemFilter {
    public static final MovableFilter INSTANCE = new MovableFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return !entry.deleted;
    }
}
