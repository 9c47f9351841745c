/*
 * View files button of the deleted-version sheet. It returns the version through returnSelection,
 * just as tapping its row does.
 */
package app.versions;

import android.view.View;

public final class ViewFilesClickListener implements View.OnClickListener {
    public final VersionsAdapter.DeletedVersionItem item;

    public ViewFilesClickListener(VersionsAdapter.DeletedVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        item.returnSelection();
    }
}
