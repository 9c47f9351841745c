/*
 * Looks up the row's name text and remove button once, by id, when the holder is created, so
 * binding only sets the text and click listeners.
 */
package app.shortcuts;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;

public class ShortcutViewHolder extends RecyclerView.ViewHolder {

    public TextView fileNameView;
    public View removeView;

    public ShortcutViewHolder(View itemView) {
        super(itemView);
        fileNameView = (TextView) itemView.findViewById(R.id.shortcutFileName);
        removeView = itemView.findViewById(R.id.shortcutRemoveFile);
    }

}
