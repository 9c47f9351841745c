package app.actions;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.LogUtil;
import app.portal.NetworkClient;
public class ReadOnlyStatusCallback extends NetworkClient.ResponseCallback {
    public final BaseFileFragment fragment;

    public ReadOnlyStatusCallback(BaseFileFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) throws JSONException {
        // Read-only exactly when globalSystemStatus equals "ReadOnly"; the flag is also stored in
        // NetworkClient.cancelled. A missing key throws JSONException.
        boolean readOnly = NetworkClient.cancelled = "ReadOnly".equals(((JSONObject) result).getString("globalSystemStatus"));
        fragment.onReadOnlyChanged(readOnly);
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged, and the read-only state is left unchanged.
        LogUtil.log(BaseFileFragment.TAG, e.toString());
    }
}
