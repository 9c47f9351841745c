/*
 * Receives the network client's outcome for a search and updates the fragment: a cache miss
 * empties the sections and starts the search animation, while success and error stop it and pass
 * the entries, or null, to the result handler cast to SearchResultsCallback. The shared
 * cancellation flag is checked when the outcome arrives and again inside each 100 ms delayed
 * main-thread task, so a search cancelled in between leaves the results, empty panel and toast
 * untouched.
 */
package filelist;

import android.content.Context;

import app.CustomToast;
import app.concurrent.AppExecutors;
import app.browser.actions.SearchResultsCallback;
import app.cache.CacheEntry;
import com.melterio.networks.android.R;
import app.log.LogUtil;
import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;

public class FileListLoader extends NetworkClient.FileListCallback {

    public final FileListFragment fragment;
    public final NetworkClient.FlagHolder cancellation;
    public final FileListFragment.ResultHandler responseHandler;

    public FileListLoader(FileListFragment fragment, Context context,
                          NetworkClient.FlagHolder cancellation, FileListFragment.ResultHandler responseHandler) {
        super(context);
        this.fragment = fragment;
        this.cancellation = cancellation;
        this.responseHandler = responseHandler;
    }

    @Override
    public void onCacheMiss() {
        fragment.adapter.setSections();
        fragment.hideEmptyState();
        // The animation stays until onSuccess or onError hides it.
        fragment.setSearchAnimationVisible(true);
    }

    @Override
    public void onError(Exception exception) {
        // Checked now and again inside the delayed task, since cancellation can come during the
        // delay.
        if (!this.cancellation.flag) {
            FileListFragment.ResultHandler callback = this.responseHandler;
            AppExecutors.mainHandler.postDelayed(() -> {
                if (this.cancellation.flag) return;
                ((SearchResultsCallback) callback).onResults(null);
                fragment.setSearchAnimationVisible(false);

                if (exception instanceof NetworkClient.SessionExpiredException) {
                    FileListFragment.showNoConnection(fragment);
                } else {
                    LogUtil.log(FileListFragment.TAG, exception.getLocalizedMessage());
                    CustomToast.makeToast(fragment.activity, exception.getLocalizedMessage()).show();
                }
            }, 100);
        }
    }

    @Override
    public void onSuccess(Object r) {
        final CacheEntry response = (CacheEntry) r;
        if (!this.cancellation.flag) {
            // return to the grid layout when the list layout is not preferred, then hide the animation
            if (!FilePrefs.instance.getBoolean("____________-", true)) {
                fragment.setListMode(false);
            }
            fragment.setSearchAnimationVisible(false);

            FileListFragment.ResultHandler callback = this.responseHandler;
            // The list mode switch and the animation hide above happen at once, even if the search
            // is cancelled during the delay.
            AppExecutors.mainHandler.postDelayed(() -> {
                if (this.cancellation.flag) return;
                FileEntry[] items = response.entries;
                ((SearchResultsCallback) callback).onResults(items);

                // No entries show the data source's empty panel instead of an empty section.
                if (items.length == 0) {
                    fragment.showEmptyState();
                } else {
                    fragment.hideEmptyState();
                    // All entries go into one section titled with the search-results string.
                    FileListFragment.TitledItems si = new FileListFragment.TitledItems(fragment.activity.getString(R.string.searchResults), items);
                    fragment.adapter.setSections(si);
                }
            }, 100);
        }
    }
}
