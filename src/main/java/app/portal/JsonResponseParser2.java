package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseParser2 implements NetworkClient.ResponseParser<JSONObject> {
    public static final JsonResponseParser2 INSTANCE = new JsonResponseParser2();

    @Override
    public final JSONObject parse(NetworkClient.ApiResponse response) throws JSONException {
        return new JSONObject(new String(response.body));
    }
}
