/*
 * ListView adapter that shows permission choices. Each Pair holds a string resource id in first,
 * used as the label, and a drawable resource id in second, used as the icon. Rows come from the
 * text_image_item layout and are reused when a recycled view is passed in.
 */
package ui.publiclink;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melterio.networks.android.R;

public class PermissionAdapter
        extends BaseAdapter {
    public Context context;
    public Pair<Integer, Integer>[] items;

    public PermissionAdapter(Context context, Pair<Integer, Integer>[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int position) {
        // The label's resource id doubles as the row id, so two items with the same label share an
        // id.
        return items[position].first;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is, and only a null one causes a new inflation; both paths
        // then rebind text and icon.
        if (view == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params, while
            // leaving the ListView to add the row.
            view = LayoutInflater.from(context)
                                 .inflate(R.layout.text_image_item, viewGroup, false);
        }
        final ImageView imageView = view.findViewById(R.id.permissionImg);
        final TextView textView = view.findViewById(R.id.permissionTxt);
        final Pair<Integer, Integer> item = items[position];
        textView.setText(item.first);
        imageView.setImageResource(item.second);
        return view;
    }
}
