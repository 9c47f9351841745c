/*
 * Records whether a preview exists and the failure text. "preview" is required, while "failure"
 * falls back to an empty string, and equals compares both fields.
 */
package app.files.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewStatus {
	public String failure;
	public boolean preview;

	public PreviewStatus() {
	}

	public PreviewStatus(JSONObject o) throws JSONException {
		failure = o.optString("failure");
		preview = o.getBoolean("preview");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PreviewStatus)) return false;
		PreviewStatus a = (PreviewStatus)o;
		return !(preview != a.preview
		    || !failure.equals(a.failure));
	}
}
