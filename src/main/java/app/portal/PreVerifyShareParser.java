/*
 * Returns the whole response body, decoded with the default charset, as a JSONObject. A body that
 * is not a single JSON object throws JSONException.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

final class PreVerifyShareParser implements ResponseParser
{
    static final PreVerifyShareParser INSTANCE = new PreVerifyShareParser();

    @Override
    public JSONObject parse(ApiResponse response) throws JSONException
    {
        return new JSONObject(new String(response.body));
    }
}
