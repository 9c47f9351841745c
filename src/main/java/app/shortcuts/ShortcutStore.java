/*
 * Holds the shared set of shortcut paths, read by the adapter and by the save task.
 */
package app.shortcuts;

import android.util.Pair;

import app.concurrent.AppExecutors;

import java.util.HashSet;
import java.util.Set;

public class ShortcutStore {

    public static final String TAG = "k";
    public static final HashSet<String> shortcutPaths = new HashSet<>();

    public static void replaceShortcuts(Pair... paths) {
        Set old;
        for (Pair path : paths) {
            // For each pair, the first path is swapped for the second only if the first is
            // present. For example, {"/a"} with ("/a","/b") becomes {"/b"}, and absent ones are
            // skipped. One save is queued afterwards in every case.
            if (shortcutPaths.contains(path.first)) {
                old = shortcutPaths;
                old.remove(path.first);
                old.add((String) path.second);
            }
        }
        AppExecutors.main.execute(SaveShortcutsTask.INSTANCE);
    }

}
