/*
 * A stateless parser that ignores the response and returns null. Its single shared INSTANCE serves
 * requests whose body is not needed.
 */
package app.portal;

import app.portal.NetworkClient.ApiResponse;
import app.portal.NetworkClient.ResponseParser;

final class NullResponseParser implements ResponseParser
{
    static final NullResponseParser INSTANCE = new NullResponseParser();

    @Override
    public Object parse(ApiResponse response)
    {
        return null;
    }
}
