/*
 * Decodes the response body with the platform default charset and returns it as a JSONArray; text
 * that is not an array throws JSONException.
 */
package app.portal;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayParser implements NetworkClient.ResponseParser {
    public static final JsonArrayParser INSTANCE = new JsonArrayParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) throws JSONException {
        return new JSONArray(new String(response.body));
    }
}
