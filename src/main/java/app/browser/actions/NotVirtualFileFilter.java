package app.browser.actions;

import app.files.model.FileEntry;

/**
 * Matches entries that are not flagged deleted. It gates the Move action.
 */
public final class NotVirtualFileFilter implements SelectionMode.ItemFilter {
    public static final NotVirtualFileFilter INSTANCE = new NotVirtualFileFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return !entry.deleted;
    }
}
