/*
 * Accepts entries whose href is already stored locally; used to offer removal of offline copies.
 */
package app.browser.actions;

import app.files.model.FileEntry;

import app.upload.LocalFileStore;

public final class OfflineFilter implements SelectionMode.ItemFilter {
    public static final OfflineFilter INSTANCE = new OfflineFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return LocalFileStore.isOffline(entry.href);
    }
}
