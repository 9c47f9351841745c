/*
 * Used by ActivityNavItem to sort entries; it compares the second argument to the first, which
 * reverses the order, and it needs a non-null lastModified on each entry.
 */
package app.browser.nav;

import java.util.Comparator;

import app.files.model.FileEntry;

// Newest first by modification time.
public final class NewestFirstComparator implements Comparator {
    public static final NewestFirstComparator NEWEST_FIRST = new NewestFirstComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        return ((FileEntry) o2).lastModified.compareTo(((FileEntry) o1).lastModified);
    }
}
