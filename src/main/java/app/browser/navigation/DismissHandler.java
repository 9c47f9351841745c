/*
 * Redraws the whole file list when an item options dialog closes, by telling the adapter that
 * every row may have changed.
 */
package app.browser.navigation;

import android.content.DialogInterface;

import filebrowser.FileBrowserAdapter;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final FileBrowserAdapter owner;

    public DismissHandler(FileBrowserAdapter fileBrowserAdapter) {
        this.owner = fileBrowserAdapter;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.owner.notifyDataSetChanged();
    }
}
