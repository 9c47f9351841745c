package app.portal;

public final class StatusOkParser implements NetworkClient.Parser {
    public static final StatusOkParser INSTANCE = new StatusOkParser();

    @Override
    public Object parse2(NetworkClient.ApiResponse response) {
        String TAG = NetworkClient.TAG;
        // Only exactly 200 yields true. Other 2xx codes yield false.
        return response.statusCode == 200;
    }
}
