package app.browser.actions;

import app.files.model.FileEntry;

/**
 * Matches entries whose permissions allow leaving the share.
 */
public final class ExtraFlagFilter implements SelectionMode.ItemFilter {
    public static final ExtraFlagFilter INSTANCE = new ExtraFlagFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return entry.actionsAllowed.leaveShare;
    }
}
