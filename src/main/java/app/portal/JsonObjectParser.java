/*
 * Returns the response body as a JSONObject read through the default charset; SetShareAccessTask
 * uses it, and malformed text throws JSONException.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectParser implements NetworkClient.ResponseParser {
    public static final JsonObjectParser INSTANCE = new JsonObjectParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) throws JSONException {
        return new JSONObject(new String(response.body));
    }
}
