/*
 * Shows who a file or folder is shared with, plus the owner-only share settings. sharedWithAdapter
 * holds the existing shares, which are loaded once through ListSharesTask and SharesLoadCallback.
 * newlyAddedAdapter holds invitees added on this screen and is always manageable. onAttach must
 * run before onCreateView because it gives both adapters and the view code their activity.
 * hasChanges, updated through setSaveEnabled, drives the save item and the confirmation shown on
 * back press. buildSettingsJson merges the switches and both lists into one request.
 */
package app.collaboration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.portal.ListSharesTask;
import app.concurrent.AppExecutors;
import com.melterio.collaboration.CollaborationActivity;
import com.melterio.networks.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingFragment extends Fragment implements CollaborationActivity.Page
{
	public TextView newlyAddedText;
	public RecyclerView newlyAddedList;
	public View sharingLayout, teamProjectLayout, allowReshareLayout, syncLayout, winAclLayout;
	public Switch teamProjectSwitch, allowReshareSwitch, syncSwitch, winAclSwitch;
	/**
	 * The adapters are created with the fragment rather than the view, so their data survives view
	 * recreation and onCreateView only reattaches them.
	 */
	public CollaboratorAdapter sharedWithAdapter = new CollaboratorAdapter(), newlyAddedAdapter = new CollaboratorAdapter();
	public CollaborationActivity activity;
	public MenuItem saveMenuItem;
	public boolean firstLoad = true, sharesLoaded, canModifyTeamProject, showAllowReshare, canModifyShouldSync, canModifySyncWinNtAcl;
	public boolean hasChanges;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_collaborators, container, false);

		newlyAddedText = view.findViewById(R.id.newlyAddedTxt);
		RecyclerView sharedWithList = view.findViewById(R.id.sharedWithRv);
		newlyAddedList = view.findViewById(R.id.newlyAddedRv);
		
		// One decoration instance is shared by both lists.
		DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
		divider.setDrawable(activity.getDrawable(R.drawable.divider));
		sharedWithList.addItemDecoration(divider);
		newlyAddedList.addItemDecoration(divider);
		
		sharedWithList.setAdapter(sharedWithAdapter);
		newlyAddedList.setAdapter(newlyAddedAdapter);

		// The word for file or folder is substituted into the reshare and sync detail texts.
		String fileType = getString(activity.shareItem.folder ? R.string.folder : R.string.file);
		
		sharingLayout = view.findViewById(R.id.sharingLayout);

		allowReshareLayout = view.findViewById(R.id.allowReshareLayout);
		allowReshareSwitch = view.findViewById(R.id.allReshareSwitch);
		allowReshareLayout.setOnClickListener(new ToggleAllowReshareListener(this));
		TextView detailText = view.findViewById(R.id.allowReshareTxt);
		detailText.setText(getResources().getString(R.string.allow_reshare_details, fileType));
		
		teamProjectLayout = view.findViewById(R.id.teamProjectLayout);
		teamProjectSwitch = view.findViewById(R.id.teamProjectSwitch);
		teamProjectLayout.setOnClickListener(new ToggleTeamProjectListener(this));
		
		syncLayout = view.findViewById(R.id.syncLayout);
		syncSwitch = view.findViewById(R.id.syncSwitch);
		syncLayout.setOnClickListener(new ToggleSyncListener(this));
		detailText = view.findViewById(R.id.syncTxt);
		detailText.setText(getResources().getString(R.string.allow_sync_details, fileType));
		
		winAclLayout = view.findViewById(R.id.winAclLayout);
		winAclSwitch = view.findViewById(R.id.winAclSwitch);
		winAclLayout.setOnClickListener(new ToggleWinAclListener(this));
		
		// Only the first view creation fetches shares. Later recreations reuse the loaded flags
		// and just re-apply visibility.
		if (firstLoad)
		{
			activity.showProgress(true);
			// The view stays hidden until SharesLoadCallback reveals the view passed to it here.
			view.setVisibility(View.GONE);

			AppExecutors.main.execute(new ListSharesTask(
					activity.shareItem.href, new SharesLoadCallback(SharingFragment.this, activity, view)));
			
			firstLoad = false;
		}
		else updateLayoutVisibility();
		
		return view;
	}

	/**
	 * Existing non-owner shares come first, then the new invitees. For example, a shared-with list
	 * of [A, B, owner] and new invitees [C] produce a "shares" value of [A, B, C].
	 */
	public JSONObject buildSettingsJson() throws JSONException
	{
		JSONObject request = new JSONObject();
		request.put("path", activity.shareItem.href).put("shouldSync", syncSwitch.isChecked())
				.put("winAcl", winAclSwitch.isChecked()).put("allowReshare", allowReshareSwitch.isChecked())
				.put("teamProject", teamProjectSwitch.isChecked());

		JSONArray collaborators = new JSONArray();
		JSONArray sharedWith = sharedWithAdapter.shares;
		JSONArray newlyAdded = newlyAddedAdapter.shares;

		// the owner entry is not sent, so filter it out
		for (int i = 0; i < sharedWith.length(); i++)
		{
			JSONObject j = sharedWith.getJSONObject(i);
			if (!j.has("owner"))
				collaborators.put(j);
		}

		for (int i = 0; i < newlyAdded.length(); i++)
		{
			collaborators.put(newlyAdded.getJSONObject(i));
		}
		request.put("shares", collaborators);

		return request;
	}
	
	public final void updateLayoutVisibility()
	{
		sharingLayout.setVisibility(activity.isOwner ? View.VISIBLE : View.GONE);
		// For a non-owner, only the whole settings section is hidden; the individual rows keep
		// their previous visibility.
		if (!activity.isOwner) return;
		
		teamProjectLayout.setVisibility(canModifyTeamProject ? View.VISIBLE : View.GONE);
		allowReshareLayout.setVisibility(showAllowReshare ? View.VISIBLE : View.GONE);
		syncLayout.setVisibility(canModifyShouldSync ? View.VISIBLE : View.GONE);
		winAclLayout.setVisibility(canModifySyncWinNtAcl ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = (CollaborationActivity) context;
		sharedWithAdapter.activity = activity;
		newlyAddedAdapter.activity = activity;
		newlyAddedAdapter.isInviteList = true;
		// Rows in the newly-added list are always clickable for editing.
		newlyAddedAdapter.canManage = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		activity.currentPage = this;
		
		// The new-invitee section is hidden while it is empty. This is re-checked on every resume,
		// for example when returning from the search page.
		int visibility = newlyAddedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE;
		newlyAddedList.setVisibility(visibility);
		newlyAddedText.setVisibility(visibility);
		activity.getSupportActionBar().setTitle(R.string.collaborators);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No menu until shares have loaded. The load callback calls invalidateOptionsMenu to rebuild it.
		if (sharesLoaded)
		{
			activity.getMenuInflater().inflate(R.menu.collaboration_menu, menu);
			saveMenuItem = menu.findItem(R.id.actionSave);
			setSaveEnabled(hasChanges);

			menu.findItem(R.id.actionRemoveAll).setVisible(activity.isOwner &&
					(sharedWithAdapter.getItemCount() > 1 || newlyAddedAdapter.getItemCount() > 0));

			MenuItem leaveShare = menu.findItem(R.id.actionLeaveShare);
			if (!activity.isOwner && activity.shareItem.actionsAllowed.leaveShare)
			{
				leaveShare.setVisible(true);
				leaveShare.setTitle(activity.shareItem.folder ? R.string.leaveSharedFolderAction : R.string.leaveSharedFileAction);
			}
			else leaveShare.setVisible(false);

			return true;
		}
		return false;
	}

	public void setSaveEnabled(boolean enable)
	{
		hasChanges = enable;
		// hasChanges is recorded even before the menu exists, so onCreateOptionsMenu can apply it
		// later. The icon is dimmed to alpha 50 of 255 when disabled.
		if (saveMenuItem != null && saveMenuItem.isEnabled() != enable)
		{
			saveMenuItem.setEnabled(enable);
			saveMenuItem.getIcon().setAlpha(enable ? 255 : 50);
		}
	}

	@Override
	public void onBackPressed()
	{
		// With unsaved changes, the user is asked to confirm. Only the positive button's
		// FinishActivityListener leaves the screen.
		if (hasChanges)
		{
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle(R.string.areYouSure).setMessage(R.string.confirmExitWithoutSaveMsg)
					.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new FinishActivityListener(this)).show();
		}
		else activity.finish();
	}
}
