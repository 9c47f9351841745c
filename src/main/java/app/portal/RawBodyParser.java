/*
 * Hands the response body bytes to the callback as they are, with no decoding and no new array.
 */
package app.portal;

public final class RawBodyParser implements NetworkClient.ResponseParser {
    public static final RawBodyParser INSTANCE = new RawBodyParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) {
        return response.body;
    }
}
