/*
 * Completes the share listing that SharingFragment requests on its first view creation. On success
 * it decides ownership by comparing the owner's email with ShareUtils.email and appends the tagged
 * owner entry to the shared-with list. It then copies the permission flags and switch states to
 * the fragment, re-applies layout visibility, rebuilds the menu and reveals the view that was
 * hidden during loading. On error it only hides progress and shows a toast, so the view stays
 * hidden.
 */
package app.collaboration;

import android.content.Context;
import android.view.View;

import app.CustomToast;
import app.portal.NetworkClient;
import app.util.ShareUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharesLoadCallback extends NetworkClient.ResponseCallback
{
	public final SharingFragment fragment;
	public final View view;
	
	public SharesLoadCallback(SharingFragment fragment, Context ctx, View v)
	{
		super(ctx);
		this.fragment = fragment;
		view = v;
	}
	
	@Override
	public void onError(Exception e)
	{
		fragment.activity.showProgress(false);
		CustomToast.makeToast(fragment.activity, e.getLocalizedMessage()).show();
	}
	
	@Override
	public void onSuccess(Object o) throws JSONException
	{
		JSONObject j = (JSONObject)o;
		fragment.activity.showProgress(false);
		fragment.sharesLoaded = true;
		
		JSONArray sharedWith = j.getJSONArray("shares");
		// The "owner" key is what the adapter and buildSettingsJson use to single out this entry.
		JSONObject owner = j.getJSONObject("owner").put("owner", true);
		boolean isOwner = owner.getString("email").equals(ShareUtils.email);
		fragment.activity.isOwner = isOwner;
		
		CollaboratorAdapter a = fragment.sharedWithAdapter;
		// JSONArray.put returns the same array, so the owner ends up as the last entry.
		a.shares = sharedWith.put(owner);
		a.notifyDataSetChanged();
		// notifyDataSetChanged only schedules a rebind, so rows bound afterwards see canManage and
		// ownerUid.
		a.canManage = isOwner;
		a.ownerUid = owner.getInt("uid");
		
		fragment.canModifyTeamProject = j.getBoolean("canModifyTeamProject");
		fragment.showAllowReshare = j.getBoolean("showAllowReshare");
		fragment.canModifyShouldSync = j.getBoolean("canModifyShouldSync");
		fragment.canModifySyncWinNtAcl = j.getBoolean("canModifySyncWinNtAcl");
		fragment.teamProjectSwitch.setChecked(j.getBoolean("teamProject"));
		fragment.allowReshareSwitch.setChecked(j.getBoolean("allowReshare"));
		fragment.syncSwitch.setChecked(j.getBoolean("shouldSync"));
		fragment.winAclSwitch.setChecked(j.getBoolean("enableSyncWinNtExtendedAttributes"));
		
		fragment.updateLayoutVisibility();
		// With sharesLoaded now true, the rebuilt menu is populated by onCreateOptionsMenu.
		fragment.activity.invalidateOptionsMenu();
		view.setVisibility(View.VISIBLE);
	}
}
