/*
 * Paired with ItemsLoadedCallback in OfflineNavItem.load, where it receives the exception if the
 * background loader fails.
 */
package app.browser.nav;

import app.async.AsyncHelper;

import filelist.FileListFragment;

/**
 * Hands a failed background load to the load callback.
 */
public final class LoadCallbackAdapter implements AsyncHelper.ResultHandler {
    public final FileListFragment.LoadCallback callback;

    public LoadCallbackAdapter(FileListFragment.LoadCallback loadCallback) {
        this.callback = loadCallback;
    }

    @Override
    public final void onError(Exception e) {
        this.callback.onLoadError(e);
    }
}
