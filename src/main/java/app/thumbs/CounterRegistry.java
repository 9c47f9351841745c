/*
 * Holds one shared, mutable map from string keys to integer counts.
 */
package app.thumbs;

import java.util.HashMap;
import java.util.Map;

public final class CounterRegistry {

    public static final Map<String, Integer> registry = new HashMap<>();
}
