/*
 * Removes every backslash and double quote from the body text and returns the result paired with
 * the stored command; for example, "ok" with its quotes becomes ok.
 */
package app.portal;

import android.util.Pair;

public final class UnquotingPairParser implements NetworkClient.ResponseParser {
    public final NetworkClient.UserCommand target;

    public UnquotingPairParser(NetworkClient.UserCommand target) {
        this.target = target;
    }

    @Override
    public final Object parse(NetworkClient.ApiResponse source) {
        String result = (new String(source.body)).replace("\\", "").replace("\"", "");
        return new Pair<>(result, target);
    }
}
