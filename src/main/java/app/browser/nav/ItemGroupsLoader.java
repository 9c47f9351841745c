/*
 * Builds, on a background thread, the grouped rows for the uploads list. The first group holds the
 * items whose keys are in the uploading list and the second those in the recent list; each key is
 * looked up in the upload queue's item map. A group with no entries is left out, so the result has
 * zero, one or two elements.
 */
package app.browser.nav;

import android.content.Context;

import com.melterio.networks.android.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.async.AsyncHelper;
import app.files.model.FileEntry;
import app.thumbs.ThumbnailCache;
import app.upload.UploadQueue;

import filelist.FileListFragment;

public final class ItemGroupsLoader implements AsyncHelper.BackgroundCallable<FileListFragment.TitledItems[]> {
    public final UploadsNavItem navItem;

    public ItemGroupsLoader(UploadsNavItem uploadsNavItem) {
        this.navItem = uploadsNavItem;
    }

    @Override
    public final FileListFragment.TitledItems[] call() {
        FileListFragment.TitledItems[] titledItemsArr;
        Context context = this.navItem.activity;
        UploadQueue.removeJunk();
        ArrayList<FileListFragment.TitledItems> groups = new ArrayList<>();
        ArrayList<FileEntry> entries = new ArrayList<>();
        Iterator<String> it = UploadQueue.uploading.iterator();
        while (it.hasNext()) {
            entries.add(UploadQueue.uploadItems.get(it.next()));
        }
        if (!entries.isEmpty()) {
            groups.add(new FileListFragment.TitledItems(context.getString(R.string.uploading), entries.toArray(new FileEntry[0])));
            // The same list is reused for the recent group, so it has to be emptied here.
            entries.clear();
        }
        Iterator<String> it2 = UploadQueue.recent.iterator();
        while (it2.hasNext()) {
            entries.add(UploadQueue.uploadItems.get(it2.next()));
        }
        if (!entries.isEmpty()) {
            groups.add(new FileListFragment.TitledItems(context.getString(R.string.recentUploads), entries.toArray(new FileEntry[0])));
        }
        if (groups.isEmpty()) {
            titledItemsArr = new FileListFragment.TitledItems[0];
        } else {
            titledItemsArr = groups.toArray(new FileListFragment.TitledItems[0]);
        }
        if (titledItemsArr.length > 0) {
            // Thumbnails load only for the last group: with both groups present that is the recent
            // uploads, and with one group it is whichever exists.
            ThumbnailCache.load(titledItemsArr[titledItemsArr.length - 1].items);
        }
        return titledItemsArr;
    }
}
