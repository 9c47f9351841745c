/*
 * Redraws the offline list's rows when an offline item options dialog closes, so changes made
 * there appear.
 */
package app.browser.nav;

import android.content.DialogInterface;

import filebrowser.FileBrowserAdapter;

public final class OfflineDismissListener implements DialogInterface.OnDismissListener {
    public final FileBrowserAdapter adapter;

    public OfflineDismissListener(FileBrowserAdapter fileBrowserAdapter) {
        this.adapter = fileBrowserAdapter;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.adapter.notifyDataSetChanged();
    }
}
