/*
 * Turns a view back on when run; RowSelectClickListener posts it on the main handler 100 ms after
 * disabling the row.
 */
package filebrowser;

import android.view.View;

@SuppressWarnings("WeakerAccess")
public final class EnableViewTask implements Runnable {

	public final View view;

	@Override
	public final void run () {
		view.setEnabled(true);
	}

	public EnableViewTask (View view) {
		this.view = view;
	}
}
