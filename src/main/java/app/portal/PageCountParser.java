/*
 * Reads the "pageCount" member of the body's JSON object as a string and converts it to an
 * Integer, so "12" yields 12. A non-numeric string throws NumberFormatException.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

final class PageCountParser implements ResponseParser
{
    static final PageCountParser INSTANCE = new PageCountParser();

    @Override
    public Integer parse(ApiResponse response) throws JSONException
    {
        return Integer.valueOf(new JSONObject(new String(response.body)).getString("pageCount"));
    }
}
