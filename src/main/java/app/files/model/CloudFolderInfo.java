/*
 * Parses the "cloudFolderInfo" object nested in a file entry. The constructor throws JSONException
 * when uid, groupUid, isShared, name or type is missing, while the owner fields fall back to an
 * empty string and the passphrase flag to false.
 */
package app.files.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFolderInfo {
	public String uid;
	public String groupUid;
	public boolean shared;
	public String name;
	public String ownerFriendlyName;
	public String ownerUid;
	public boolean passphraseProtected;
	public String type;
	public CloudFolderInfo(JSONObject json) throws JSONException {
		this.uid = json.getString("uid");
		this.groupUid = json.getString("groupUid");
		this.shared = json.getBoolean("isShared");
		this.name = json.getString("name");
		this.type = json.getString("type");
		this.ownerFriendlyName = json.optString("ownerFriendlyName");
		this.ownerUid = json.optString("ownerUid");
		this.passphraseProtected = json.optBoolean("passphraseProtected");
	}
}
