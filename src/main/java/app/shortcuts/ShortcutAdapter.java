/*
 * Feeds a RecyclerView with folder shortcuts taken from ShortcutStore, each row a (display name,
 * path) pair sorted by name. ReloadShortcutsTask or ReloadShortcutsAndNotifyTask rebuilds the list
 * through loadShortcuts, then posts a task that notifies the adapter. Binding wires each row's tap
 * to open its folder and its remove button to delete the shortcut.
 */
package app.shortcuts;

import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.AppExecutors;
import app.log.LogUtil;
import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutViewHolder> {

    public static final String TAG = "j";
    /**
     * Pairs hold (display name, full path). The reload tasks replace the whole list rather than
     * editing it in place.
     */
    public ArrayList<Pair<String, String>> shortcuts = new ArrayList<>();
    /**
     * When false, getItemCount reports 0, which hides every row without clearing the list.
     */
    public boolean active;
    public FileBrowserActivity activity;

    public ShortcutAdapter(FileBrowserActivity activity) {
        this.activity = activity;
        active = true;
        // Stable ids come from getItemId, which hashes the path, so a row keeps its id when the
        // list is rebuilt.
        setHasStableIds(true);
    }

    public final ArrayList<Pair<String, String>> loadShortcuts() {
        Set<String> paths = ShortcutStore.shortcutPaths;
        ArrayList<Pair<String, String>> items = new ArrayList<>();
        for (String path : paths) {
            // The name is the last path segment, URL-decoded; for example "/a/b%20c" gives "b c".
            // A path with no '/' gives -1 here, so the whole path becomes the name, and a trailing
            // '/' gives an empty name.
            int lastSeparator = path.lastIndexOf('/');
            String name = path.substring(lastSeparator + 1);
            name = Uri.decode(name);
            items.add(new Pair(name, path));
        }
        // Sorting sets display order by name, case-insensitively, whatever order the HashSet
        // yields.
        Collections.sort(
                items, ShortcutNameComparator.INSTANCE
        );
        return items;
    }

    @Override
    public int getItemCount() {
        return active ? shortcuts.size() : 0;
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtil.log(TAG, "onCreateViewHolder - type " + viewType);
        return new ShortcutViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.drawer_navigation_shortcuts_list_row, parent, false
                        )
        );
    }

    @Override
    public long getItemId(int position) {
        // The id is derived from the folder's path, so a row keeps its id across reloads, and two
        // folders of the same name in different places get different ids.
        return shortcuts.get(position).second.hashCode();
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int position) {
        String name = shortcuts.get(position).first;
        String path = shortcuts.get(position).second;
        holder.fileNameView.setText(name);
        holder.itemView.setOnClickListener(
                new ShortcutOpenClickListener(this, path, name)
        );
        // The position captured here is the one at bind time, and it is passed on as the row to
        // report as removed.
        holder.removeView.setOnClickListener(
                new ShortcutRemoveClickListener(this, path, position)
        );
    }

    public void reloadShortcutsAsync() {
        // Runs the reload through AppExecutors.main, and that task then posts the full refresh.
        AppExecutors.main.execute(
                new ReloadShortcutsTask(this)
        );
    }

}
