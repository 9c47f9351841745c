/*
 * Tapping a deleted-version row returns that version through returnSelection, which sets RESULT_OK
 * and finishes the activity.
 */
package app.versions;

import android.view.View;

import app.versions.VersionsAdapter.DeletedVersionItem;

public final class DeletedVersionActionListener implements View.OnClickListener {
    public final DeletedVersionItem item;

    public DeletedVersionActionListener(VersionsAdapter.DeletedVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        item.returnSelection();
    }
}
