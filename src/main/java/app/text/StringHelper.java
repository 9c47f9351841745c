/*
 * Static helpers that build strings and StringBuilder contents from fixed pieces and JSON values,
 * plus one linear mapping and one logging call. They keep no state. Each append helper writes its
 * arguments in parameter order, with JSONObject.optString supplying the value, or an empty string
 * when the key is missing.
 */
package app.text;

import app.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper
{
    /**
     * Shifts value by min, scales it, then offsets by base; for example, value 5, min 2, scale 10,
     * base 1 gives (5-2)*10+1 = 31.
     */
    public static float lerpScaled(float value, float min, float scale, float base)
    {
        return (value - min) * scale + base;
    }

    public static void appendOptString(StringBuilder sb, String first, String second, JSONObject json, String key)
    {
        sb.append(first);
        sb.append(second);
        sb.append(json.optString(key));
    }

    public static void appendOptStringMiddle(StringBuilder sb, String first, JSONObject json, String key, String last)
    {
        sb.append(first);
        sb.append(json.optString(key));
        sb.append(last);
    }

    /**
     * The JSON value comes first here, before second and third, whereas appendOptString puts it
     * last.
     */
    public static void appendOptStringFirst(JSONObject json, String key, StringBuilder sb, String second, String third)
    {
        sb.append(json.optString(key));
        sb.append(second);
        sb.append(third);
    }

    /**
     * item goes through string concatenation, so a null item appears as the text null.
     */
    public static String concatValue(String first, Object item, String last)
    {
        return first + item + last;
    }

    public static String concat2(String first, String second)
    {
        return first + second;
    }

    public static String concat3(String first, String second, String third)
    {
        return first + second + third;
    }

    public static StringBuilder newBuilder(String value)
    {
        return new StringBuilder().append(value);
    }

    /**
     * The exception's toString is appended directly after prefix with no separator, so prefix
     * should carry its own trailing space or colon.
     */
    public static void logJsonError(String prefix, JSONException ex, String tag)
    {
        LogUtil.log(tag, prefix + ex);
    }

    public static void appendThree(StringBuilder sb, String first, String second, String third)
    {
        sb.append(first);
        sb.append(second);
        sb.append(third);
    }

    public static void appendFour(StringBuilder sb, String first, String second, String third, String fourth)
    {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }
}
