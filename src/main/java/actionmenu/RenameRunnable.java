/*
 * Carries out the local side of renaming the menu entry. Offline copies are removed first. Caches,
 * upload records and shortcuts then move from the old href to the new one, and a completion toast
 * is posted. For a folder, the thumbnail cache entry and every thumbnail key under it move, and
 * shortcuts are updated with a URL-encoded href. For a file, the memory cache, the upload queue,
 * the thumbnail key and the entry itself get the new href.
 */
package actionmenu;

import android.net.Uri;
import android.util.Pair;

import com.melterio.networks.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.files.model.FileEntry;
import app.thumbs.CacheConfig;
import app.thumbs.CacheSaver;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import app.upload.LocalFileStore;
import app.upload.UploadQueue;
import app.upload.UploadRegistry;
import app.cache.CacheEntry;
import app.concurrent.AppExecutors;
public final class RenameRunnable implements Runnable
{
    public final ActionMenuDialog.ActionMenuTask task;

    public final String newName;

    public RenameRunnable(ActionMenuDialog.ActionMenuTask task, String name)
    {
        this.task = task;
        this.newName = name;
    }

    @Override
    public final void run()
    {
        final ActionMenuDialog.ActionMenuTask task = this.task;
        final String newName = this.newName;

        LocalFileStore.removeItems(task.dialog.entry);

        final String oldHref = task.dialog.entry.href;
        // The new href keeps the raw name: parent "/w/docs" with name "a b" gives "/w/docs/a b".
        final String newHref = task.dialog.entry.getParentPath() + "/" + newName;

        if (task.dialog.entry.folder)
        {
            final CacheEntry cached = CacheConfig.thumbnailEntries.remove(oldHref);
            if (cached != null)
            {
                CacheConfig.thumbnailEntries.put(newHref, cached);
                // CacheSaver gets a copy of the map, so the save works on a snapshot rather than
                // the live map.
                final HashMap<String, CacheEntry> copy = new HashMap<>(CacheConfig.thumbnailEntries);
                AppExecutors.main.execute(new CacheSaver(copy));
            }

            // moves every cached key under the old folder path to the new path
            final ArrayList<Pair<String, String>> keys = new ArrayList<>();
            for (String key : ThumbnailCache.bitmaps.keySet())
            {
                if (key.startsWith(oldHref + "/"))
                {
                    // With oldHref "/w/a" and newHref "/w/b", the key "/w/a/x.jpg" becomes
                    // "/w/b/x.jpg".
                    keys.add(new Pair<>(key, key.replace(oldHref, newHref)));
                }
            }
            if (!keys.isEmpty())
            {
                ThumbnailCache.updateKeys(keys.toArray(new Pair[0]));
            }

            // Only shortcuts get the encoded form, so "a b" becomes "a%20b" here, unlike newHref
            // above.
            final String encodedName = Uri.encode(newName);
            final String encodedHref = task.dialog.entry.getParentPath() + "/" + encodedName;
            final Pair<String, String> pair = new Pair<>(oldHref, encodedHref);
            AppExecutors.post(new RefreshFilesRunnable(task, new Pair[]{pair}));
        }
        else
        {
            final MemoryCache.Entry cacheEntry = MemoryCache.cacheMap.remove(oldHref);
            if (cacheEntry != null)
            {
                MemoryCache.cacheMap.put(newHref, cacheEntry);
            }
            UploadQueue.renamePaths(new Pair<>(oldHref, newHref));
            ThumbnailCache.updateKeys(new Pair<>(oldHref, newHref));

            // Only files have their name and href updated on the entry object; folder entries keep
            // the old values.
            task.dialog.entry.name = newName;
            task.dialog.entry.href = newHref;
            final Pair<String, FileEntry> pair = new Pair<>(oldHref, task.dialog.entry);
            UploadRegistry.replaceItems(task.dialog.activity, new Pair[]{pair});
        }

        final ActionMenuDialog dialog = task.dialog;
        // Reads entry.folder again. The rename does not change it, so the word matches the branch
        // taken above.
        final String type = dialog.activity.getString(dialog.entry.folder ? R.string.folder : R.string.file);
        final String message = dialog.activity.getString(R.string.renameComplete, type, newName);
        AppExecutors.post(new ShowToastRunnable(task, message));
    }
}
