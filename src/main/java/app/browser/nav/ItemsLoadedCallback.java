/*
 * Delivers the array from a background load to the list's load callback as a complete result, with
 * no further pages.
 */
package app.browser.nav;

import app.async.AsyncHelper;
import app.files.model.FileEntry;

import filelist.FileListFragment;

public final class ItemsLoadedCallback implements AsyncHelper.ResultCallback {
    public final FileListFragment.LoadCallback callback;

    public ItemsLoadedCallback(FileListFragment.LoadCallback loadCallback) {
        this.callback = loadCallback;
    }

    @Override
    public final void onResult(Object obj) {
        this.callback.onRemoteResults((FileEntry[]) obj, false);
    }
}
