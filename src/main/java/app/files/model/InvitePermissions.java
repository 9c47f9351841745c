/*
 * Pairs an allowed-access string with its InvitationSettings. The JSON constructor requires both
 * keys and always creates the settings object, which FileEntry.toJson relies on when it reads
 * them.
 */
package app.files.model;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitePermissions {
	public String allowedAccess;
	public InvitationSettings invitationSettings;

	public InvitePermissions() {

	}

	public InvitePermissions(JSONObject o) throws JSONException {
		allowedAccess = o.getString("allowedAccess");
		invitationSettings = new InvitationSettings(o.getJSONObject("invitationSettings"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof InvitePermissions)) return false;
		InvitePermissions a = (InvitePermissions)o;
		return !(!allowedAccess.equals(a.allowedAccess)
		    || !invitationSettings.equals(a.invitationSettings));
	}
}
