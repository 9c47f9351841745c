package filebrowser;

import android.view.View;

import browser.BrowserActivity;
import app.browser.actions.SearchMode;

public final class RecentSearchClickListener implements View.OnClickListener {

	public final RecentSearchItem item;

	@Override
	public final void onClick (View view) {
		RecentSearchItem item = this.item;

		// Both casts throw unless the host is a BrowserActivity whose navigator is a SearchMode.
		SearchMode mode = (SearchMode) ((BrowserActivity) item.session.getHostActivity()).navigator;
		String name = item.name;

		// Passing true submits the query right away.
		mode.searchView.setQuery(name, true);
	}

	public RecentSearchClickListener (RecentSearchItem item) {
		this.item = item;
	}
}
