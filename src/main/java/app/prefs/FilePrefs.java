/*
 * Keeps preferences in memory in a single-instance SharedPreferences whose values are all strings,
 * parsed back to the requested type on every read. Writes go through PrefsEditor, which gathers
 * changes in its own map and merges them into the shared map under the instance lock in apply.
 * apply then saves a copy through SaveTask on a background executor, or deletes the stored data
 * after a clear with no new values. getAll, commit and listener registration throw.
 */
package app.prefs;

import android.content.SharedPreferences;

import app.concurrent.AppExecutors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum FilePrefs implements SharedPreferences {
    instance;

    public static final String TAG = FilePrefs.class.getSimpleName();
    /**
     * Numbers and booleans are stored by string concatenation and string sets are joined with
     * newlines; nulls never stay, because apply removes the key instead.
     */
    public final Map<String, String> values = new HashMap<>();

    @Override
    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    @Override
    public Editor edit() {
        return new PrefsEditor();
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        throw new RuntimeException("action not supported");
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        final String str = values.get(key);
        // Boolean.parseBoolean is true only for "true" in any case, so a key written with
        // putInt(42) reads back false here, while getInt on "true" throws NumberFormatException.
        return str != null ? Boolean.parseBoolean(str) : defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        final String str = values.get(key);
        return str != null ? Float.parseFloat(str) : defValue;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        final String str = values.get(key);
        return str != null ? Integer.parseInt(str) : defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        final String str = values.get(key);
        return str != null ? Long.parseLong(str) : defValue;
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        final String str = values.get(key);
        return str != null ? str : defValue;
    }

    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        final String str = values.get(key);
        // A set {a, b} is stored as each element followed by a newline; split drops the trailing
        // empty piece and gives back [a, b]. An element that itself holds a newline returns as
        // several elements.
        return str != null ? new HashSet<>(Arrays.asList(str.split("\n"))) : defValues;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new RuntimeException("action not supported");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new RuntimeException("action not supported");
    }

    public class PrefsEditor implements Editor {
        public final Map<String, String> pending = new HashMap<>();
        public boolean clearRequested = false;

        @Override
        public void apply() {
            // Uses the same monitor as the synchronized getters, so readers never see a
            // half-applied edit.
            synchronized (FilePrefs.instance) {
                // The clear runs before the pending entries, so puts made after clear() on this
                // editor survive.
                if (clearRequested) {
                    values.clear();
                }
                if (!pending.isEmpty()) {
                    for (Map.Entry<String, String> e: pending.entrySet()) {
                        // Null marks a removal, coming from remove(), putString(key, null) or a
                        // null or empty string set.
                        if (e.getValue() == null) {
                            values.remove(e.getKey());
                        } else {
                            values.put(e.getKey(), e.getValue());
                        }
                    }
                    // persist a snapshot of the values off the calling thread
                    final HashMap data = new HashMap(values);
                    AppExecutors.low.execute(new SaveTask(data));
                } else if (clearRequested) {
                    // cleared without new values: drop the stored data
                    AppStorage.files.delete("______");
                }
            }
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            final String str = ""+value;
            pending.put(key, str);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            final String str = ""+value;
            pending.put(key, str);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            final String str = ""+value;
            pending.put(key, str);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            final String str = ""+value;
            pending.put(key, str);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            pending.put(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            if (values!= null && !values.isEmpty()) {
                final StringBuilder builder = new StringBuilder();
                for (String s : values) {
                    builder.append(s);
                    builder.append("\n");
                }
                pending.put(key, builder.toString());
            } else {
                pending.put(key, null);
            }
            return this;
        }

        @Override
        public Editor remove(String key) {
            pending.put(key, null);
            return this;
        }

        @Override
        public Editor clear() {
            clearRequested = true;
            // Puts made earlier on this editor are dropped, since the clear would wipe them
            // anyway.
            pending.clear();
            return this;
        }

        @Override
        public boolean commit() {
            throw new RuntimeException("not supported");
        }
    }

}
