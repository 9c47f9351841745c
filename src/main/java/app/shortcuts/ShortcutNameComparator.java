/*
 * Orders (name, path) pairs by name, ignoring case through default-locale lowercasing; for example
 * "Docs" and "docs" compare as 0, and paths are never consulted.
 */
package app.shortcuts;

import android.util.Pair;

import java.util.Comparator;

public final class ShortcutNameComparator implements Comparator<Pair<String, String>> {

    public static final ShortcutNameComparator INSTANCE =
            new ShortcutNameComparator();

    @Override
    public final int compare(Pair<String, String> a, Pair<String, String> b) {
        return a.first.toLowerCase().compareTo(b.first.toLowerCase());
    }

}
