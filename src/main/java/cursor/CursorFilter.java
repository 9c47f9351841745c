/*
 * Search-suggestion filter whose client must be a SuggestionsAdapter, since each method casts the
 * client to that class or to CursorAdapter. Filtering runs the search manager query and wraps the
 * resulting cursor in FilterResults. Publishing swaps the adapter's cursor only when a new one has
 * arrived.
 */
package cursor;
import androidx.cursoradapter.widget.CursorAdapter;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.SuggestionsAdapter;

public class CursorFilter extends Filter 
{
	public CursorFilterClient client;

	public interface CursorFilterClient 
	{
	}
	
	public CursorFilter(CursorFilterClient client)
	{
		this.client = client;
	}
	
	@Override
	public CharSequence convertResultToString(Object resultValue)
	{
		return ((SuggestionsAdapter)this.client).convertToString((Cursor)resultValue);
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint)
	{
        SuggestionsAdapter adapter = (SuggestionsAdapter)this.client;
        // A null constraint is queried as an empty string.
        String query = constraint == null ? "" : constraint.toString();
        Cursor cursor;
        // The query runs only while both the search view and its window are visible. Otherwise the
        // result is empty.
        if (adapter.mSearchView.getVisibility() == View.VISIBLE && adapter.mSearchView.getWindowVisibility() == View.VISIBLE)
        {
            try
            {
                // At most 50 suggestions are requested.
                cursor = adapter.getSearchManagerSuggestions(adapter.mSearchable, query, 50);
                if (cursor != null)
                {
                    // fills the cursor window while still on the filtering thread
                    cursor.getCount();
                }
            }
            catch (RuntimeException e)
            {
                // A RuntimeException from the query is logged and treated as no results.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        else
        {
            cursor = null;
        }
        FilterResults filterResults = new FilterResults();
        if (cursor != null)
        {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        }
        else
        {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

	@Override
	public void publishResults(CharSequence constraint, FilterResults results)
	{
        Cursor oldCursor = ((CursorAdapter)this.client).mCursor;
        // A null result, or the same cursor as before, leaves the adapter untouched, so skipped or
        // failed queries keep the old suggestions on screen.
        if (results.values != null && results.values != oldCursor)
        {
            ((SuggestionsAdapter)this.client).changeCursor((Cursor)results.values);
        }
    }
}
