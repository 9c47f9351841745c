package app.login.flow;

import com.melterio.login.LoginActivity;

import app.portal.PortalApi;

public final class LoadPreferencesRunnable implements Runnable {

	public final LoginActivity activity;

	public LoadPreferencesRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		PortalApi.FetchResourcesRequest.sortAscending =
				activity.prefs.getBoolean("____________", true);
		PortalApi.FetchResourcesRequest.sortField =
				PortalApi.FetchResourcesRequest.SortField.values()[
						activity.prefs.getInt("_____________", 0)
						];
		PortalApi.FetchResourcesRequest.showHidden =
				activity.prefs.getBoolean("___________", false);
	}
}
