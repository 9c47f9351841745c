/*
 * Search page for finding users or groups to invite. Each text change or tab switch calls
 * searchCollaborators, which cancels the previous request through the shared pendingSearch flag,
 * clears the results and starts a SearchMembersTask. Its SearchResultsCallback then fills
 * resultsAdapter or shows a message. Tab 0 searches "users" and any other tab searches "groups".
 * Resuming resets the text and selects the first tab, and back resets the search and returns to
 * the sharing fragment.
 */
package app.collaboration;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.portal.NetworkClient;
import app.portal.SearchMembersTask;
import app.concurrent.AppExecutors;
import com.melterio.collaboration.CollaborationActivity;
import com.melterio.networks.android.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;

public class UserSearchFragment extends Fragment implements CollaborationActivity.Page
{
	public EditText searchInput;
	public TabLayout searchTabs;
	public Button inviteExternalButton;
	public View searchMsgLayout;
	public TextView msgLine1, msgLine2;
	public CollaborationActivity activity;
	public SearchResultsAdapter resultsAdapter;
	public String query;
	public NetworkClient.FlagHolder pendingSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_search_collaborator, container, false);

		RecyclerView searchResults = view.findViewById(R.id.searchResults);
		searchResults.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

		searchMsgLayout = view.findViewById(R.id.searchMsg);
		msgLine1 = view.findViewById(R.id.msgLine1);
		msgLine2 = view.findViewById(R.id.msgLine2);
		
		inviteExternalButton = view.findViewById(R.id.externalInviteBtn);
		inviteExternalButton.setOnClickListener(new InviteClickListener(this));
		
		// The results adapter exists only once the view is built, which is why clearResults checks
		// it for null.
		searchResults.setAdapter(resultsAdapter = new SearchResultsAdapter(activity, this));
		
		searchInput = view.findViewById(R.id.searchCollaborators);
		searchInput.setOnFocusChangeListener(new FocusKeyboardListener(this));
		searchInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every edit starts a new search, and each one cancels the search before it.
				searchCollaborators(UserSearchFragment.this, s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s){}
		});
		
		searchTabs = view.findViewById(R.id.searchTabLayout);
		
		TextInputLayout searchInputLayout = view.findViewById(R.id.searchInputLayout);
		searchTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabUnselected(TabLayout.Tab tab){}
			@Override
			public void onTabReselected(TabLayout.Tab tab){}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				searchInputLayout.setHint(getString(tab.getPosition() == 0 ? R.string.invite_by_name_or_email : R.string.invite_by_group));
				// Results from the other tab's filter are cleared before the same text is searched
				// again.
				clearResults();
				
				// if user had previously searched email / name, but now switches to group,
				// we'll want to immediately refresh result set.
				String query = searchInput.getText().toString();
				searchCollaborators(UserSearchFragment.this, query);
			}
		});

		return view;
	}

	public void resetSearch()
	{
		searchInput.clearFocus();
		searchInput.setText("");
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = (CollaborationActivity)context;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		searchInput.requestFocus();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		activity.currentPage = this;

		activity.getSupportActionBar().setTitle(R.string.collaborate);
		// Clearing the text fires onTextChanged with an empty query, which cancels any pending
		// search and hides progress.
		searchInput.setText("");
		searchTabs.getTabAt(0).select();
	}

	@Override
	public void onBackPressed()
	{
		resetSearch();
		activity.showFragment(activity.sharingFragment);
	}
	
	public static void searchCollaborators(final UserSearchFragment fragment, String query)
	{
		// Setting the old holder's flag makes its callback ignore the response. The new
		// SearchResultsCallback installs a fresh holder.
		if (fragment.pendingSearch != null)
			fragment.pendingSearch.flag = true;
		
		// An empty query makes no request and only hides progress; current results are left in
		// place.
		if (query.isEmpty()) // reset state
			fragment.activity.showProgress(false);
		else
		{
			fragment.clearResults();
			fragment.activity.showProgress(true);

			String filter = fragment.searchTabs.getSelectedTabPosition() == 0 ? "users" : "groups";
			// The search is scoped by the cloud folder uid of the item being shared.
			String resource = fragment.activity.shareItem.cloudFolderInfo.uid;
			AppExecutors.main.execute(new SearchMembersTask(filter, query,
					resource, new SearchResultsCallback(fragment, fragment.activity, query, filter)));
		}
	}
	
	public void clearResults()
	{
		if (inviteExternalButton != null)
			inviteExternalButton.setVisibility(View.GONE);
		
		if (resultsAdapter != null)
		{
			// The old length is read before the array is replaced, so the removal covers every old
			// row. For example, 12 rows lead to notifyItemRangeRemoved(0, 12).
			int length = resultsAdapter.collaborators.length();
			resultsAdapter.collaborators = new JSONArray();
			resultsAdapter.notifyItemRangeRemoved(0, length);

			searchMsgLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// This page adds no options menu.
		return false;
	}
}
