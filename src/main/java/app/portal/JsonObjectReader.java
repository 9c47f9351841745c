/*
 * Converts the whole response body into a JSONObject via a String built with the default charset;
 * an empty or non-object body throws JSONException.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectReader implements NetworkClient.ResponseParser {
    public static final JsonObjectReader INSTANCE = new JsonObjectReader();

    @Override
    public Object parse(NetworkClient.ApiResponse response) throws JSONException {
        String s = new String(response.body);
        return new JSONObject(s);
    }
}
