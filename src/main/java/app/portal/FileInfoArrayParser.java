/*
 * Turns a response body holding a JSON array into a PublicLink array of the same length, one
 * element per entry in order; an empty array [] gives a zero-length result.
 */
package app.portal;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;

import ui.publiclink.PublicLink;

public final class FileInfoArrayParser implements NetworkClient.ResponseParser {
    public static final FileInfoArrayParser INSTANCE = new FileInfoArrayParser();

    @Override
    public Object parse(NetworkClient.ApiResponse response) throws ParseException, JSONException {
        String s = new String(response.body);
        JSONArray jsonArray = new JSONArray(s);
        int l = jsonArray.length();
        PublicLink[] fileInfoArr = new PublicLink[l];
        // An entry that is not a JSON object makes getJSONObject throw JSONException, which aborts
        // the whole parse and returns no partial array.
        for (int j = 0; j < l; j++) {
            // PublicLink may throw ParseException, and parse passes it through.
            fileInfoArr[j] = new PublicLink(jsonArray.getJSONObject(j));
        }
        return fileInfoArr;
    }
}
