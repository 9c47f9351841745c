package filebrowser;

import android.view.View;

import com.melterio.browser.activities.FileBrowserActivity;
import app.browser.actions.SearchMode;

public final class RecentSearchClickListener implements View.OnClickListener {

	public final RecentSearchItem item;

	@Override
	public final void onClick (View view) {
		RecentSearchItem item = this.item;

		// Both casts throw unless the host is a FileBrowserActivity whose navigator is a SearchMode.
		SearchMode mode = (SearchMode) ((FileBrowserActivity) item.session.getHostActivity()).navigator;
		String name = item.name;

		// Passing true submits the query right away.
		mode.searchView.setQuery(name, true);
	}

	public RecentSearchClickListener (RecentSearchItem item) {
		this.item = item;
	}
}
