/*
 * Contract for saving an object's state to a Parcelable and restoring it.
 */
package app.pager;

import android.os.Parcelable;

public interface StateSaver {
    Parcelable saveState();
    void restoreState(Parcelable b);
}
