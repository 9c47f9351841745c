/*
 * Parses the whole response body, decoded with the default charset, as one JSONObject; any other
 * content throws JSONException. INSTANCE is shared.
 */
package app.portal;

import org.json.JSONException;
import org.json.JSONObject;

public final class PublicInfoParser implements NetworkClient.ResponseParser<JSONObject> {
    public static final PublicInfoParser INSTANCE = new PublicInfoParser();

    @Override
    public final JSONObject parse(NetworkClient.ApiResponse response) throws JSONException {
        return new JSONObject(new String(response.body));
    }
}
