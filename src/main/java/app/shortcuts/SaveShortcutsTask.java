/*
 * Writes every path in ShortcutStore.shortcutPaths to app storage as a JSON array of strings. The
 * single shared INSTANCE is queued after removals and replacements. Array order follows HashSet
 * iteration and is not stable.
 */
package app.shortcuts;

import org.json.JSONArray;

import app.prefs.AppStorage;

import java.util.Set;

public final class SaveShortcutsTask implements Runnable {

    public static final SaveShortcutsTask INSTANCE =
            new SaveShortcutsTask();

    @Override
    public final void run() {
        JSONArray output = new JSONArray();
        Set<String> paths = ShortcutStore.shortcutPaths;
        for (String i : paths) {
            output.put(i);
        }
        AppStorage.files.write(
                "__________", output.toString().getBytes());
    }

}
