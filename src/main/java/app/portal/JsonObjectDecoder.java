/*
 * Parses the response body, decoded with the default charset, into a JSONObject; text that is not
 * a JSON object raises JSONException to the caller.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectDecoder implements NetworkClient.ResponseParser {
    public static final JsonObjectDecoder INSTANCE = new JsonObjectDecoder();

    @Override
    public Object parse(NetworkClient.ApiResponse response) throws JSONException {
        String s = new String(response.body);
        return new JSONObject(s);
    }
}
