/*
 * A shared, stateless parser that turns the body bytes into one JSONObject using the platform
 * default charset; a body that is not valid JSON throws JSONException.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses source as JsonObject and 
 * returns it immediately.
 */
public final class JsonResponseParser implements NetworkClient.ResponseParser {
    public static final JsonResponseParser INSTANCE = new JsonResponseParser();

    @Override
    public final Object parse(NetworkClient.ApiResponse source) throws JSONException {
        return new JSONObject(new String(source.body));
    }
}
