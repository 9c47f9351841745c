package filebrowser;

import android.view.View;

import app.browser.navigation.BaseLocation;
import app.browser.actions.SearchMode;

public final class RecentSearchClickListener implements View.OnClickListener {

	public final RecentSearchItem item;

	@Override
	public final void onClick (View view) {
		RecentSearchItem item = this.item;

		// Both casts throw unless the controller is a BaseLocation whose handler is a SearchMode.
		SearchMode mode = (SearchMode) ((BaseLocation) item.session.controller).handler;
		String name = item.name;

		// Passing true submits the query right away.
		mode.searchView.setQuery(name, true);
	}

	public RecentSearchClickListener (RecentSearchItem item) {
		this.item = item;
	}
}
