/*
 * Decodes the response body into a String with the platform default charset and returns it
 * unparsed.
 */
package app.portal;

public final class RawStringParser implements NetworkClient.ResponseParser {
    public static final RawStringParser INSTANCE = new RawStringParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) {
        String s = new String(response.body);
        return s;
    }
}
