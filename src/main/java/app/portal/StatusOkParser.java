/*
 * Yields Boolean true only for status exactly 200; 201 or 204 give false, and the body is ignored.
 */
package app.portal;

public final class StatusOkParser implements NetworkClient.ResponseParser {
    public static final StatusOkParser INSTANCE = new StatusOkParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) {
        return response.statusCode == 200;
    }
}
