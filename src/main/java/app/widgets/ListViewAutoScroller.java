/*
 * Binds the auto-scroller to a ListView, which serves as both the touch target and the list being
 * scrolled.
 */
package app.widgets;

import android.widget.ListView;

public class ListViewAutoScroller extends AbstractAutoScroller {

	public final ListView listView;

	public ListViewAutoScroller(ListView listView) {
		super(listView);
		this.listView = listView;
	}
}
