/*
 * Accepts files that can be fetched for offline use: not a folder, not already stored locally,
 * download allowed, and under 104857600 bytes (100 MiB).
 */
package app.browser.actions;

import app.files.model.FileEntry;

import app.upload.LocalFileStore;

public final class CacheableFileFilter implements SelectionMode.ItemFilter {
    public static final CacheableFileFilter INSTANCE = new CacheableFileFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return !entry.folder && !LocalFileStore.isOffline(entry.href) && entry.actionsAllowed.download && entry.size < 104857600L;
    }
}
