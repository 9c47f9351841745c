/*
 * Receives the results of a search started by SearchMode.startSearch and, unless that search was
 * cancelled, keeps them and records the query.
 */
package app.browser.actions;

import app.files.model.FileEntry;

import app.prefs.FilePrefs;

import filelist.FileListFragment;

import java.util.HashSet;

public final class SearchResultsCallback implements FileListFragment.ResultHandler {
    public final SearchMode searchMode;

    public SearchResultsCallback(SearchMode searchMode) {
        this.searchMode = searchMode;
    }

    public final void onResults(FileEntry[] entries) {
        SearchMode self = this.searchMode;
        // A set flag means a newer query cancelled this request, so its results are dropped.
        // Clearing searchHandle marks that no search is pending, and null results leave the
        // earlier ones in place.
        if (!self.searchHandle.flag) {
            this.searchMode.searchHandle = null;
            if (entries != null) {
                self.searchResults = entries;
                String query = self.query;
                FilePrefs instance = FilePrefs.instance;
                // Remember the query among the stored searches
                HashSet<String> strSet = new HashSet<String>(instance.getStringSet("________________", new HashSet<String>()));
                // The set is copied before adding, so the one returned by the preferences stays
                // unchanged; a repeated query is stored only once.
                strSet.add(query);
                ((FilePrefs.PrefsEditor) instance.edit()).putStringSet("________________", strSet).apply();
            }
        }
    }
}
