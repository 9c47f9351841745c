/*
 * Parses the body, read with the default charset, into one JSONObject and returns it as is. Any
 * other content throws JSONException.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

final class SearchResultParser implements ResponseParser
{
    static final SearchResultParser INSTANCE = new SearchResultParser();

    @Override
    public JSONObject parse(ApiResponse response) throws JSONException
    {
        return new JSONObject(new String(response.body));
    }
}
