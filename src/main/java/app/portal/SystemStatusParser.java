package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

/**
 * Parses the system status body as a single JSON object. Any other content throws JSONException.
 */
final class SystemStatusParser implements ResponseParser
{
    static final SystemStatusParser INSTANCE = new SystemStatusParser();

    @Override
    public JSONObject parse(ApiResponse response) throws JSONException
    {
        return new JSONObject(new String(response.body));
    }
}
