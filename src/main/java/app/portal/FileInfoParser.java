/*
 * Parses the whole response body as one JSON object and wraps it in a single PublicLink; malformed
 * JSON surfaces as JSONException and PublicLink failures as ParseException.
 */
package app.portal;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import ui.publiclink.PublicLink;

public final class FileInfoParser implements NetworkClient.ResponseParser {
    public static final FileInfoParser INSTANCE = new FileInfoParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) throws ParseException, JSONException {
        String s = new String(response.body);
        PublicLink publicLink = new PublicLink(new JSONObject(s));
        return publicLink;
    }
}
