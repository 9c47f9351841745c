/*
 * Tapping the current entry of a deleted list ends the activity with result code 2. The extra
 * holds the item's URL followed directly by its path, with no separator added between them.
 */
package app.versions;

import android.content.Intent;
import android.view.View;

public final class ReturnVersionListener implements View.OnClickListener {
    public final DeletedCurrentVersionItem item;

    public ReturnVersionListener(DeletedCurrentVersionItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        DeletedCurrentVersionItem deletedCurrentVersionItem = item;
        deletedCurrentVersionItem.versionsActivity.setResult(2, new Intent().putExtra("_", deletedCurrentVersionItem.url + deletedCurrentVersionItem.path));
        deletedCurrentVersionItem.versionsActivity.finish();
    }
}
