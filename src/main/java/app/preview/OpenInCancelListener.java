/*
 * Click handler for the cancel button of the open-in dialog: it closes the dialog, logs the cancel
 * and clears the OpenIn action for the file path.
 */
package app.preview;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import app.log.LogUtil;
import app.thumbs.ItemActionRegistry;
import app.thumbs.ItemActionRegistry.ItemAction;

public final class OpenInCancelListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public final String path;

    public OpenInCancelListener(final AlertDialog dialog, final String path) {
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public final void onClick(final View v) {
        final AppCompatDialog dialog = this.dialog;
        final String path = this.path;
        dialog.dismiss();
        LogUtil.log(FileOpener.TAG, "open in cancelled");
        ItemActionRegistry.removeAction(path, ItemAction.OpenIn);
        // When OpenIn was the path's last pending action, the whole path entry is dropped from the
        // registry.
        if (ItemActionRegistry.getActions(path).isEmpty()) {
            ItemActionRegistry.removeAll(path);
        }
    }
}
