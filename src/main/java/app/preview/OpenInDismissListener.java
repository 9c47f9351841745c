/*
 * Dismiss listener that removes the OpenIn action for its path from ItemActionRegistry whenever
 * the dialog closes, by any route; other actions on that path stay registered.
 */
package app.preview;

import android.content.DialogInterface;

import app.thumbs.ItemActionRegistry;
import app.thumbs.ItemActionRegistry.ItemAction;

public final class OpenInDismissListener implements DialogInterface.OnDismissListener {
    public final String path;

    public OpenInDismissListener(final String path) {
        this.path = path;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        ItemActionRegistry.removeAction(this.path, ItemAction.OpenIn);
    }
}
