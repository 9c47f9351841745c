/*
 * Loads the offline items on a background thread for OfflineNavItem. It sorts them by the portal
 * listing's current sort field and direction, and fills in their relative times and thumbnails.
 */
package app.browser.nav;

import java.util.Arrays;
import java.util.Objects;

import app.async.AsyncHelper;
import app.files.cache.ItemInfo;
import app.portal.NetworkClient;
import app.thumbs.ThumbnailCache;
import app.upload.LocalFileStore;

public final class SortedTasksLoader implements AsyncHelper.BackgroundCallable {
    public final OfflineNavItem navItem;

    public SortedTasksLoader(OfflineNavItem offlineNavItem) {
        this.navItem = offlineNavItem;
    }

    @Override
    public final Object call() throws InterruptedException {
        OfflineNavItem offlineNavItem = this.navItem;
        Objects.requireNonNull(offlineNavItem);

        // Waits 200 ms before reading the store; an interrupt ends the load with
        // InterruptedException.
        Thread.sleep(200L);
        // Sort the offline files the same way the portal listing is sorted.
        final LocalFileStore.SortOrder sortOrder =
                LocalFileStore.SortOrder.values()[NetworkClient.FetchResourcesRequest.sortField.ordinal()];
        // The sort order is chosen by ordinal, so both enums must keep their constants in the same
        // order. The direction is set on a static field before Arrays.sort reads it.
        LocalFileStore.SortOrder.currentDirection = NetworkClient.FetchResourcesRequest.ascending;
        final ItemInfo[] tasks = LocalFileStore.getItems();
        Arrays.sort(tasks, sortOrder);
        for (final ItemInfo task : tasks) {
            task.updatePrettyTime(offlineNavItem.activity);
        }

        ThumbnailCache.load(tasks);
        // items is written here on the background thread and read later by onItemClick.
        offlineNavItem.items = tasks;
        return tasks;
    }
}
