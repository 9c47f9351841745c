package app.browser.nav;

import app.async.AsyncHelper;

import filelist.FileListFragment;

/**
 * Only stores the load callback; it adds no handling of its own.
 */
public final class LoadCallbackAdapter implements AsyncHelper.ResultHandler {
    public final FileListFragment.LoadCallback callback;

    public LoadCallbackAdapter(FileListFragment.LoadCallback loadCallback) {
        this.callback = loadCallback;
    }
}
