package app.browser.actions;

import app.files.model.FileEntry;

import app.upload.LocalFileStore;

/**
 * Matches only entries that are already stored offline. It gates the Remove Offline action.
 */
public final class MimeTypeFilter implements SelectionMode.ItemFilter {
    public static final MimeTypeFilter INSTANCE = new MimeTypeFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return LocalFileStore.isOffline(entry.href);
    }
}
