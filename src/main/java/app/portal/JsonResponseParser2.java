package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseParser2 implements PortalApi.ResponseParser<JSONObject> {
    public static final JsonResponseParser2 INSTANCE = new JsonResponseParser2();

    @Override
    public final JSONObject parse2(PortalApi.ApiResponse response) throws JSONException {
        return new JSONObject(new String(response.body));
    }
}
