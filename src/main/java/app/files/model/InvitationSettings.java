/*
 * Holds the invitation limits nested under invitePermissions: whether collaborators may reshare,
 * the validity and lifetime numbers, and which protection levels are offered. In the JSON
 * constructor only shareMaxValidityDuration is optional and defaults to 0. Enum names must match
 * exactly, because valueOf throws IllegalArgumentException on any other text.
 */
package app.files.model;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationSettings {
	public boolean allowCollaboratorsToReshareContent;
	public int shareMaxValidityDuration;
	public long inviteLifetime;
	public long allowedFrequentContactsTime;
	public enum ProtectionLevel { publicLink, textMessage, email };
	public ProtectionLevel defaultProtectionLevel;
	public ProtectionLevel[] protectionLevels;

	public InvitationSettings() {

	}

	public InvitationSettings(JSONObject o) throws JSONException {
		allowCollaboratorsToReshareContent = o.getBoolean("allowCollaboratorsToReshareContent");
		shareMaxValidityDuration = o.optInt("shareMaxValidityDuration");
		inviteLifetime = o.getLong("inviteLifetime");
		allowedFrequentContactsTime = o.getLong("allowedFrequentContactsTime");
		defaultProtectionLevel = ProtectionLevel.valueOf(o.getString("defaultProtectionLevels"));

		// An empty JSON array produces a zero-length protectionLevels array, not null.
		JSONArray a = o.getJSONArray("protectionLevels");
		protectionLevels = new ProtectionLevel[a.length()];
		for (int i = 0; i < protectionLevels.length; i++)
			protectionLevels[i] = ProtectionLevel.valueOf(a.getString(i));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof InvitationSettings)) return false;
		InvitationSettings a = (InvitationSettings)o;
		// Arrays.equals compares protectionLevels element by element in order, so the same levels
		// in a different order are not equal; two null arrays compare equal.
		return !(allowCollaboratorsToReshareContent != a.allowCollaboratorsToReshareContent
		    || shareMaxValidityDuration != a.shareMaxValidityDuration
		    || inviteLifetime != a.inviteLifetime
		    || allowedFrequentContactsTime != a.allowedFrequentContactsTime
		    || defaultProtectionLevel != a.defaultProtectionLevel
		    || !Arrays.equals(protectionLevels, a.protectionLevels));
	}
}
