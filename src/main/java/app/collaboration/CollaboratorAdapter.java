/*
 * Renders a JSONArray of share entries as rows. An entry with an "owner" key shows the owner's
 * initials and name and has no click action. Every other entry shows its invitee, which can be an
 * external email, a user or a group, along with its access mode, an optional formatted expiration
 * and an optional "added by" line. The owning fragment sets activity, shares, canManage and
 * ownerUid; activity must be set before any row is created because it supplies the inflater.
 * removeInvitees and containsUser scan the same array and also tell owner entries apart by the
 * "owner" key.
 */
package app.collaboration;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.collaboration.CollaborationActivity;
import com.melterio.networks.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollaboratorAdapter extends RecyclerView.Adapter
{
	public CollaborationActivity activity;
	public JSONArray shares = new JSONArray();
	public boolean isInviteList;
	public int ownerUid;
	public boolean canManage;
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View row = LayoutInflater.from(activity).inflate(R.layout.collaborator_row, parent, false);
		return new CollaboratorViewHolder(row);
	}
	
	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		try
		{
			// The cast holds because onCreateViewHolder is the only source of holders. JSON errors
			// and date parse errors are caught below and rethrown unchecked.
			CollaboratorViewHolder collaboratorTileHolder = (CollaboratorViewHolder) holder;
			JSONObject author = shares.getJSONObject(position);
			// Only the key's presence matters. SharesLoadCallback adds it with value true to the
			// owner entry.
			if (author.has("owner"))
			{
				collaboratorTileHolder.rightArrow.setVisibility(View.GONE);
				collaboratorTileHolder.avatarInitials.setVisibility(View.VISIBLE);
				collaboratorTileHolder.groupAvatar.setVisibility(View.GONE);
				collaboratorTileHolder.permissionText.setText(R.string.share_owner);
				// Rows are recycled, so the expiration, added-by line and click listener are reset
				// here, where an invitee row may have set them before.
				collaboratorTileHolder.expirationText.setText(null);
				collaboratorTileHolder.addedByText.setVisibility(View.GONE);
				
				String lastName = author.getString("lastName");
				String firstName = author.getString("firstName");
				// An empty name gives no initial.
				collaboratorTileHolder.avatarInitials.setText(
						((firstName.isEmpty() ? "" : firstName.substring(0, 1)) + (lastName.isEmpty() ? "" : lastName.substring(0, 1))).toUpperCase());
				
				collaboratorTileHolder.nameText.setText(firstName + " " + lastName);
				collaboratorTileHolder.itemView.setOnClickListener(null);
				
			}
			else
			{
				JSONObject invitee = author.getJSONObject("invitee");
				// The type is compared in lower case, so "External" also takes the email branch
				// with the email icon.
				if ("external".equals(invitee.getString("type").toLowerCase()))
				{
					collaboratorTileHolder.nameText.setText(invitee.getString("email"));
					collaboratorTileHolder.avatarInitials.setVisibility(View.GONE);
					collaboratorTileHolder.groupAvatar.setImageResource(R.drawable.email);
					collaboratorTileHolder.groupAvatar.setVisibility(View.VISIBLE);
				}
				else
				{
					// Any remaining type whose lower-case form contains "user" is shown as a
					// person. Everything else falls through to a group avatar and the entry's
					// "name" field.
					if (invitee.getString("type").toLowerCase().contains("user"))
					{
						String firstName = invitee.getString("firstName");
						String lastName = invitee.getString("lastName");
						
						collaboratorTileHolder.nameText.setText(firstName + " " + lastName);
						collaboratorTileHolder.avatarInitials.setVisibility(View.VISIBLE);
						collaboratorTileHolder.groupAvatar.setVisibility(View.GONE);
						collaboratorTileHolder.avatarInitials.setText(((firstName.isEmpty() ? "" : firstName.substring(0, 1)) + (lastName.isEmpty() ? "" : lastName.substring(0, 1))).toUpperCase());
					}
					else
					{
						collaboratorTileHolder.nameText.setText(invitee.getString("name"));
						collaboratorTileHolder.avatarInitials.setVisibility(View.GONE);
						collaboratorTileHolder.groupAvatar.setVisibility(View.VISIBLE);
						collaboratorTileHolder.groupAvatar.setImageResource(R.drawable.users);
					}
				}
				
				TextView permissionText = collaboratorTileHolder.permissionText;
				// The mode is matched in lower case, so "ReadWrite" maps to the read-write label.
				// Any unlisted value shows the no-access label.
				switch (author.getString("accessMode").toLowerCase())
				{
					case "previewonly":
						permissionText.setText(R.string.accessModePreviewOnly);
						break;
					
					case "readwrite":
						permissionText.setText(R.string.accessModeReadWrite);
						break;
					
					case "readonly":
						permissionText.setText(R.string.accessModeReadOnly);
						break;
					
					default:
						permissionText.setText(R.string.accessModeNoAccess);
				}
				
				if (author.has("expiration"))
					collaboratorTileHolder.expirationText.setText(formatExpiration(author.getString("expiration")));
				else
					collaboratorTileHolder.expirationText.setText(null);

				// The click listener captures this row's position and entry at bind time.
				collaboratorTileHolder.rightArrow.setVisibility(canManage ? View.VISIBLE : View.GONE);
				if (canManage) collaboratorTileHolder.itemView.setOnClickListener(new EditCollaboratorClickListener(this, position, author));

				JSONObject createdBy = author.optJSONObject("createdBy");
				// The added-by line appears only when the creator's uid differs from the owner's.
				// An ownerUid of 0, which is its value until the shares load, suppresses the line.
				if (createdBy != null && ownerUid != 0 && createdBy.getInt("uid") != ownerUid)
				{
					collaboratorTileHolder.addedByText.setText(activity.getString(R.string.shareAddedBy, createdBy.getString("name")));
					collaboratorTileHolder.addedByText.setVisibility(View.VISIBLE);
				}
				else
					collaboratorTileHolder.addedByText.setVisibility(View.GONE);
			}
		}
		catch (JSONException | ParseException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses a year-month-day string and re-formats it as day, abbreviated month and year in the
	 * default locale, then wraps it in the expiration string resource. Input in any other shape
	 * throws ParseException, which onBindViewHolder rethrows.
	 */
	public final String formatExpiration(String strDate) throws ParseException
	{
		DateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		DateFormat output = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
		Date expiryDate = input.parse(strDate);
		strDate = output.format(expiryDate);
		return activity.getString(R.string.collaboratorExpirationDate, strDate);
	}

	@Override
	public int getItemCount()
	{
		return shares.length();
	}
	
	public void removeInvitees()
	{
		try
		{
			// The loop walks backwards so that each removal only shifts entries already checked.
			// For example, with three entries, removing index 1 moves index 2, which was visited
			// first.
			for (int i = shares.length() - 1; i >= 0; i--)
			{
				if (!shares.getJSONObject(i).has("owner"))
					shares.remove(i);
			}
			
			notifyDataSetChanged();
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public boolean containsUser(String emailOrUid)
	{
		try
		{
			// Compares the owner's "uid", an external invitee's "email" or another invitee's "uid"
			// with the argument by exact string equality.
			for (int i = 0; i < shares.length(); i++)
			{
				JSONObject j = shares.getJSONObject(i);
				if (j.has("owner")) // is owner
				{
					if (j.getString("uid").equals(emailOrUid))
						return true;
				}
				else
				{
					j = j.getJSONObject("invitee");
					if ("external".equals(j.optString("type")))
					{
						if (j.getString("email").equals(emailOrUid))
							return true;
					}
					else
					{
						if (j.getString("uid").equals(emailOrUid))
							return true;
					}
				}
			}
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
		// Also reached when the list is empty.
		return false;
	}
}
