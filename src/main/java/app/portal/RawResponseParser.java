/*
 * Hands the ApiResponse itself to the callback unchanged, leaving the status and body for the
 * caller to interpret.
 */
package app.portal;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

final class RawResponseParser implements ResponseParser
{
    static final RawResponseParser INSTANCE = new RawResponseParser();

    @Override
    public Object parse(ApiResponse response)
    {
        return response;
    }
}
