package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import NetworkClient.ApiResponse;
import NetworkClient.ResponseParser;

/**
 * Parses the whole body, decoded with the default charset, as one JSON object. Any other content
 * throws JSONException.
 */
final class SearchResultParser implements ResponseParser
{
    static final SearchResultParser INSTANCE = new SearchResultParser();

    @Override
    public JSONObject parse(ApiResponse response) throws JSONException
    {
        return new JSONObject(new String(response.body));
    }
}
