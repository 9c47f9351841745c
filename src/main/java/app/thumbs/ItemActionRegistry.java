/*
 * Keeps, for each item href, at most one transfer listener per action kind in a static map. Reads
 * and removals are synchronized on the class, but the map itself is public.
 */
package app.thumbs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;

import app.portal.NetworkClient;
public final class ItemActionRegistry {

    public enum ItemAction {
        OpenIn, Preview, Download
    }

    public static HashMap<String, EnumMap<ItemAction, NetworkClient.TransferListener>> itemActions = new HashMap<>();

    public static synchronized Collection<NetworkClient.TransferListener> getActions(String href) {
        final EnumMap<ItemAction, NetworkClient.TransferListener> data = itemActions.get(href);
        // An unknown href yields an empty list, never null. A known href yields a live view of
        // that href's listeners.
        return data != null ? data.values() : new ArrayList<>();
    }

    public static synchronized void removeAll(String href) {
        itemActions.remove(href);
    }

    public static synchronized void removeAction(String href, ItemAction action) {
        final EnumMap<ItemAction, NetworkClient.TransferListener> data = itemActions.get(href);
        if (data != null)
            data.remove(action);
    }


}
