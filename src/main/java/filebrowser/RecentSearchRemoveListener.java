/*
 * Deletes a recent-search query from the stored preferences and redraws the recent-search list.
 */
package filebrowser;

import android.view.View;

import app.prefs.FilePrefs;

import java.util.HashSet;
import java.util.Set;

public final class RecentSearchRemoveListener implements View.OnClickListener {

	public final RecentSearchItem item;

	@Override
	public final void onClick (View view) {
		RecentSearchItem item = this.item;

		// remove the query from the stored recent searches
		FilePrefs prefs = FilePrefs.instance;
		// The stored set is copied into a new one before removal so the set returned by
		// getStringSet is not edited in place; removing a name that is absent leaves the set
		// unchanged.
		Set<String> set = new HashSet<>(prefs.getStringSet("________________", new HashSet<>()));
		set.remove(item.name);
		prefs.edit().putStringSet("________________", set).apply();

		// refresh the list
		item.session.getFileList().showRecentSearches();
	}

	public RecentSearchRemoveListener (RecentSearchItem item) {
		this.item = item;
	}
}
