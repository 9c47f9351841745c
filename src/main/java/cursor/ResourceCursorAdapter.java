/*
 * Cursor adapter that builds each row by inflating the single layout resource given at
 * construction. Subclasses still have to bind the cursor data to that view.
 */
package cursor;
import androidx.cursoradapter.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ResourceCursorAdapter extends CursorAdapter
{
	public int layoutId;
	public int resourceId;
	public LayoutInflater inflater;
	
	@Deprecated
	public ResourceCursorAdapter(Context context, int resourceId, Cursor cursor, boolean autoRequery)
	{
        super(context, cursor, autoRequery);
        // layoutId and resourceId hold the same id, and newView reads only resourceId.
        this.layoutId = resourceId;
        this.resourceId = resourceId;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // attachToRoot is false, so the parent supplies the layout params while the adapter view
        // adds the row itself.
        return inflater.inflate(this.resourceId, parent, false);
    }
}
