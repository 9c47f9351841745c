/*
 * Model of one public link, built from a server JSON object and written back with toJson. Both
 * directions use the same key names, including "publicLink" for publicLinkUrl. Expiration is a
 * date-only value and createDate a date-time value without a zone.
 */
package ui.publiclink;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.files.model.FilePermission;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicLink {
    public Date createDate;
    public Date expiration;
    public String href;
    public String id;
    public String key;
    public FilePermission accessMode;
    public String protectionLevel;
    public String publicLinkUrl;
    public String resourceName;
    public boolean isDirectory;

    public PublicLink(JSONObject json)
            throws ParseException, JSONException {
        // valueOf throws IllegalArgumentException when the text matches no FilePermission constant
        // name.
        accessMode = FilePermission.valueOf(json.getString("accessMode"));
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final SimpleDateFormat dateFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // Expiration is optional: without the key the field stays null, which the rest of the UI
        // treats as never expiring.
        if (json.has("expiration")) {
            // Only the leading year-month-day part is parsed, and the resulting Date is midnight
            // in the device's default time zone.
            expiration = dateFormat.parse(json.getString("expiration"));
        }
        // createDate is required here: a missing key throws JSONException and bad text throws
        // ParseException, so the link is not built.
        createDate = dateFormatTime.parse(json.getString("createDate"));
        href = json.getString("href");
        id = json.getString("id");
        key = json.getString("key");
        protectionLevel = json.getString("protectionLevel");
        publicLinkUrl = json.getString("publicLink");
        resourceName = json.getString("resourceName");
        isDirectory = json.getBoolean("isDirectory");
    }

    /**
     * Leaves every field null or false; accessMode must be set before toJson is called, because
     * toJson calls name() on it.
     */
    public PublicLink() {
    }

    public JSONObject toJson()
            throws JSONException {
        final JSONObject object = new JSONObject().put("accessMode", accessMode.name())
                                                  .put("href", href)
                                                  .put("id", id)
                                                  .put("key", key)
                                                  .put("protectionLevel", protectionLevel)
                                                  .put("publicLink", publicLinkUrl)
                                                  .put("resourceName", resourceName)
                                                  .put("isDirectory", isDirectory);
        // Expiration and createDate are left out when null, so toJson on a link without createDate
        // yields JSON that the JSON constructor rejects.
        if (expiration != null) {
            object.put("expiration", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(expiration));
        }
        if (createDate != null) {
            object.put("createDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(createDate));
        }
        return object;
    }
}
