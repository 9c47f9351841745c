/*
 * RecyclerView adapter for the public links of one file entry. Each row shows the link's
 * permission and, when set, its expiration date. A click opens that link in the editor through
 * PublicLinkItemClickListener, which reads links, activity and fileEntry back from this adapter.
 * links starts empty and is replaced as a whole array.
 */
package ui.publiclink;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.publicLink.PublicLinksActivity;

import app.files.model.FileEntry;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PublicLinksAdapter
        extends RecyclerView.Adapter<PublicLinksAdapter.PublicLinkViewHolder> {
    /**
     * Replacing the array does not redraw the list unless one of RecyclerView's notify methods is
     * called afterwards.
     */
    public PublicLink[]        links;
    public PublicLinksActivity activity;
    public FileEntry           fileEntry;

    public PublicLinksAdapter(PublicLinksActivity activity, FileEntry fileEntry) {
        links = new PublicLink[0];
        this.activity = activity;
        this.fileEntry = fileEntry;
    }

    @Override
    public int getItemCount() {
        return links.length;
    }

    @Override
    public void onBindViewHolder(PublicLinkViewHolder viewHolder, int position) {
        final PublicLink link = links[position];
        final boolean hasExpiration = link.expiration != null;
        // Gives a day number, an abbreviated month name in the device locale, and a four-digit
        // year.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        if (hasExpiration) {
            final String expiration = activity.getString(R.string.publicLinkExpiresOn,
                                                         dateFormat.format(link.expiration));
            viewHolder.expirationText.setText(expiration);
        }
        // Hiding the text when there is no expiration also covers a recycled holder that still
        // holds an earlier row's date.
        viewHolder.expirationText.setVisibility(hasExpiration ? View.VISIBLE : View.GONE);
        final String permission;
        // Labels depend on the order of FilePermission's constants: ordinals 1, 2 and 3 map to
        // preview, read and read-write, while ordinal 0 or any later one falls to the fixed,
        // unlocalized "None".
        switch (link.accessMode.ordinal()) {
            case 1:
                permission = activity.getString(R.string.permissionPreviewOnly);
                break;
            case 2:
                permission = activity.getString(R.string.permissionReadOnly);
                break;
            case 3:
                permission = activity.getString(R.string.permissionReadWrite);
                break;
            default:
                permission = "None";
        }
        viewHolder.permissionText.setText(permission);
        // A fresh listener on each bind keeps a recycled row pointing at its current link.
        viewHolder.itemView.setOnClickListener(new PublicLinkItemClickListener(this, link));
    }

    @Override
    public PublicLinkViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false because RecyclerView adds the row itself.
        final View view = LayoutInflater.from(activity)
                                        .inflate(R.layout.public_link_row, viewGroup, false);
        return new PublicLinkViewHolder(view);
    }

    /**
     * Not static, so each holder keeps a reference to the adapter.
     */
    public class PublicLinkViewHolder
            extends RecyclerView.ViewHolder {
        public final TextView permissionText;
        public final TextView expirationText;

        public PublicLinkViewHolder(View itemView) {
            super(itemView);
            permissionText = itemView.findViewById(R.id.linkPermissionTxt);
            expirationText = itemView.findViewById(R.id.linkExpirationTxt);
        }
    }
}
