/*
 * Writes a snapshot map as JSON bytes to the stored entry that FilePrefs deletes on a clear.
 */
package app.prefs;

import java.util.Map;

import org.json.JSONObject;

public final class SaveTask implements Runnable {
    public final Map data;

    public SaveTask(Map t) {
        data = t;
    }

    @Override
    public final void run() {
        AppStorage.files.write("______", new JSONObject(data).toString().getBytes());
    }
}
