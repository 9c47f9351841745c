/*
 * Accepts entries whose permissions allow leaving their share; used by the leave-shared selection
 * action.
 */
package app.browser.actions;

import app.files.model.FileEntry;

public final class LeaveShareFilter implements SelectionMode.ItemFilter {
    public static final LeaveShareFilter INSTANCE = new LeaveShareFilter();

    @Override
    public final boolean matches(FileEntry entry) {
        return entry.actionsAllowed.leaveShare;
    }
}
