package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

/**
 * Parses the whole response body as one JSON object. Any other content throws JSONException.
 */
final class JsonObjectParser2 implements ResponseParser
{
    static final JsonObjectParser2 INSTANCE = new JsonObjectParser2();

    @Override
    public JSONObject parse(ApiResponse response) throws JSONException
    {
        return new JSONObject(new String(response.body));
    }
}
