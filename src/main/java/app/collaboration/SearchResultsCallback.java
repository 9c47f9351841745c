/*
 * Handles the response to a member search started by UserSearchFragment.searchCollaborators. The
 * constructor installs a fresh FlagHolder as the fragment's pendingSearch. A later search sets
 * that flag, which makes both callbacks return without touching the UI. On success it fills the
 * results adapter. An empty result instead offers an external invite when the query contains "@",
 * or otherwise shows a no-match message.
 */
package app.collaboration;

import android.content.Context;
import android.view.View;

import app.CustomToast;
import app.portal.NetworkClient;
import com.melterio.networks.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsCallback extends NetworkClient.ResponseCallback
{
	public final UserSearchFragment fragment;
	public final String query;
	public final String searchType;
	public NetworkClient.FlagHolder cancelToken;

	public SearchResultsCallback(UserSearchFragment fragment, Context ctx, String query, String searchType)
	{
		super(ctx);
		this.fragment = fragment;
		this.query = query;
		this.searchType = searchType;

		// searchCollaborators sets the previous holder's flag before building this callback, so
		// only the newest search stays live.
		cancelToken = fragment.pendingSearch = new NetworkClient.FlagHolder();
	}

	@Override
	public void onError(Exception e)
	{
		// A superseded search leaves progress and messages to the newer one.
		if (cancelToken.flag) return;
		fragment.activity.showProgress(false);
		CustomToast.makeToast(fragment.activity, e.getLocalizedMessage()).show();
	}

	@Override
	public void onSuccess(Object o) throws JSONException
	{
		JSONObject j = (JSONObject)o;
		if (cancelToken.flag) return;

		fragment.activity.showProgress(false);
		JSONArray results = j.getJSONArray("objects");
		if (results.length() == 0)
		{
			// An empty result for a query containing "@" stores that query on the fragment and
			// reveals the external-invite button.
			if (query.contains("@"))
			{
				fragment.query = query;
				fragment.clearResults();
				fragment.inviteExternalButton.setVisibility(View.VISIBLE);
			}
			else
			{
				fragment.searchMsgLayout.setVisibility(View.VISIBLE);
				fragment.msgLine1.setText(R.string.no_matches_found);
				fragment.msgLine2.setText(R.string.type_name_or_email);
			}
		}
		else
		{
			SearchResultsAdapter a = fragment.resultsAdapter;
			a.collaborators = results;
			a.filter = searchType;
			a.notifyDataSetChanged();
			
			// The results stay visible, and a narrow-your-search message is shown above them once
			// there are 25 or more.
			if (results.length() >= 25) // 25 or more results, ask to narrow the search
			{
				fragment.searchMsgLayout.setVisibility(View.VISIBLE);
				fragment.msgLine1.setText(R.string.too_many_results_header);
				fragment.msgLine2.setText(R.string.narrow_your_search);
			}
		}
	}
}
