/*
 * Copies saved list settings from the activity preferences into the static fields of
 * NetworkClient.FetchResourcesRequest, where later resource requests read them.
 */
package app.login.flow;

import com.melterio.login.LoginActivity;

import app.portal.NetworkClient;
public final class LoadPreferencesRunnable implements Runnable {

	public final LoginActivity activity;

	public LoadPreferencesRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		NetworkClient.FetchResourcesRequest.ascending =
				activity.prefs.getBoolean("____________", true);
		// The stored int is an ordinal into SortField.values(); when unset, 0 selects the first
		// constant.
		NetworkClient.FetchResourcesRequest.sortField =
				NetworkClient.FetchResourcesRequest.SortField.values()[
						activity.prefs.getInt("_____________", 0)
						];
		NetworkClient.FetchResourcesRequest.includeDeleted =
				activity.prefs.getBoolean("___________", false);
	}
}
