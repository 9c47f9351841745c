package app.portal;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayParser implements NetworkClient.Parser {
    public static final JsonArrayParser INSTANCE = new JsonArrayParser();

    @Override
    public Object parse2(NetworkClient.ApiResponse response) throws JSONException {
        String TAG = NetworkClient.TAG;
        // The body must be a JSON array, or JSONException is thrown.
        return new JSONArray(new String(response.body));
    }
}
