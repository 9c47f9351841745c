/*
 * Accepts only deleted entries, the opposite of DeletableFilter; used for the restore action.
 */
package app.browser.actions;

import app.files.model.FileEntry;

public final class RestorableFilter implements SelectionMode.ItemFilter {
    public static final RestorableFilter INSTANCE = new RestorableFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return entry.deleted;
    }
}
