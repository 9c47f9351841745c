package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

/**
 * Parses the profile body as a single JSON object. Any other content throws JSONException.
 */
final class ProfileJsonParser implements ResponseParser
{
    static final ProfileJsonParser INSTANCE = new ProfileJsonParser();

    @Override
    public JSONObject parse(ApiResponse response) throws JSONException
    {
        return new JSONObject(new String(response.body));
    }
}
