package app.browser.actions;

import app.files.model.FileEntry;

/**
 * Matches only deleted entries. It gates the Restore action.
 */
public final class VirtualFileFilter implements SelectionMode.ItemFilter {
    public static final VirtualFileFilter INSTANCE = new VirtualFileFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return entry.deleted;
    }
}
