package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonObjectParser implements NetworkClient.Parser {
    public static final JsonObjectParser INSTANCE = new JsonObjectParser();

    @Override
    public Object parse2(NetworkClient.ApiResponse response) throws JSONException {
        String TAG = NetworkClient.TAG;
        // The body must be a single JSON object, or JSONException is thrown.
        return new JSONObject(new String(response.body));
    }
}
