/*
 * RecyclerView adapter over an array of list items, where each item picks its own view type and
 * binds its own holder. Type 1 gets a header and any other type a file-browser row; both version
 * kinds return 2. A stored-version row opens a preview on tap and a details sheet from its info
 * button. A deleted-version row returns the chosen version to the caller. Items hold the activity
 * for dialogs, results and finishing.
 */
package app.versions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.BaseActivity;
import app.files.model.FileEntry;
import app.util.ShareUtils;

import com.melterio.networks.android.R;
import com.melterio.previousVersions.VersionsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionsAdapter extends RecyclerView.Adapter {
    public BaseActivity context;
    public VersionListItem[] items;

    public VersionsAdapter(BaseActivity context, VersionListItem[] fileEntryRows) {
        this.context = context;
        this.items = fileEntryRows;
    }

    @Override
    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public int getItemViewType(int i) {
        // Delegating to the item lets one array mix header and row entries.
        return this.items[i].getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        this.items[i].bindViewHolder(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(context);
        // Any value other than 1, including the 2 returned by both version items, gets a row
        // holder.
        if (i == 1) {
            return new HeaderViewHolder(from.inflate(R.layout.file_browser_header, viewGroup, false));
        }
        return new RowViewHolder(from.inflate(R.layout.file_browser_row, viewGroup, false));
    }

    /**
     * Contract for list entries: a view type, an id and a bind method that casts the holder to the
     * class its view type produced.
     */
    public interface VersionListItem {
        int getViewType();

        default long getStableId() {
            return 0;
        }

        void bindViewHolder(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Section title row. Whoever builds the item sets text; a null text shows an empty title.
     */
    public static class HeaderItem implements VersionsAdapter.VersionListItem {
        public String text;

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            ((HeaderViewHolder) viewHolder).titleView.setText(text);
        }
    }

    /**
     * A version from a folder's deleted list, built from JSON holding calculatedTimestamp, url and
     * an optional path.
     */
    public static class DeletedVersionItem implements VersionListItem {
        public VersionsActivity activity;
        public final String timeStamp;
        public final long timestamp;
        public final String url;
        public final String path;

        public DeletedVersionItem(VersionsActivity fileBrowser, JSONObject jSONObject) throws ParseException, JSONException {
            this.activity = fileBrowser;
            // getString throws JSONException when the key is missing, so every deleted entry needs
            // a calculatedTimestamp and a url.
            String strstamp = jSONObject.getString("calculatedTimestamp");
            timeStamp = FileEntry.formatRelativeTime(activity, strstamp);
            // The text is parsed as local time in the default zone and converted to epoch
            // milliseconds. Text whose start doesn't match the pattern throws ParseException.
            // Extra trailing text, such as fractional seconds, is ignored.
            timestamp = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())).parse(strstamp).getTime();
            url = jSONObject.getString("url");
            // optString yields an empty string when path is absent, so path is never null.
            path = jSONObject.optString("path");
            if (path.isEmpty()) {
            }
        }

        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public long getStableId() {
            // The parsed epoch time is the id, so two versions within the same second share one.
            return this.timestamp;
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            RowViewHolder rowViewHolder = (RowViewHolder) viewHolder;
            rowViewHolder.nameView.setText(timeStamp);
            rowViewHolder.iconView.setImageResource(R.drawable.previous_version);
            // Deleted entries have no modifier or size line, so the details text is hidden.
            if (rowViewHolder.detailsView.getVisibility() != View.GONE) {
                rowViewHolder.detailsView.setVisibility(View.GONE);
            }
            rowViewHolder.infoView.setOnClickListener(new DeletedVersionDetailsListener(this));
            rowViewHolder.itemView.setOnClickListener(new DeletedVersionActionListener(this));
        }

        /**
         * Ends the activity with RESULT_OK and four extras: the display time, the url, the path
         * and the activity's file serialised as JSON. Both the row tap and the View files button
         * call it.
         */
        public void returnSelection() {
            try {
                Intent intent = new Intent()
                        .putExtra("____", timeStamp)
                        .putExtra("__", url)
                        .putExtra("___", path)
                        .putExtra("_", activity.fileInfo.toJson().toString());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (JSONException e) {
                // toJson runs before setResult, so a JSON failure is rethrown unchecked and the
                // activity keeps running without a result.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A stored version of a file, read from one JSON object. getString, getBoolean and getLong
     * throw JSONException on any missing required field.
     */
    public static class ExistingVersionItem implements VersionListItem {
        public VersionsActivity activity;
        public final String timestamp;
        public final String displayTime;
        public final String fullUrl;
        public final String modifier;
        public final boolean restorable;
        public final String displaySize;
        public final int position;
        public final long contentLength;
        public final long relativeTime;

        public ExistingVersionItem(VersionsActivity activity, int i, JSONObject jSONObject) throws JSONException {
            this.activity = activity;
            // The loader's index, used to pick this version from toFileInfos.
            this.position = i;
            this.timestamp = jSONObject.getString("timestamp");
            this.displayTime = FileEntry.formatRelativeTime(activity, this.timestamp);
            this.fullUrl = jSONObject.getString("fullUrl");
            this.modifier = jSONObject.getString("modifier");
            this.restorable = jSONObject.getBoolean("restorable");
            // Read only to require the field; throws when it is missing
            jSONObject.getBoolean("deleted");
            this.contentLength = jSONObject.getLong("getcontentlength");
            // contentLength is in bytes and becomes readable size text, which is shown after the
            // modifier in the row's details line.
            this.displaySize = ShareUtils.formatSize(activity, this.contentLength);
            this.relativeTime = jSONObject.getLong("fileRelativeTime");
        }

        @Override
        public int getViewType() {
            return 2;
        }

        @Override
        public long getStableId() {
            // fileRelativeTime is the id, so entries with equal values share one.
            return this.relativeTime;
        }

        @SuppressLint({"SetTextI18n"})
        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
            RowViewHolder rowViewHolder = (RowViewHolder) viewHolder;
            rowViewHolder.nameView.setText(displayTime);
            // Modifier and size are joined by a bullet (U+2022) with spaces on both sides, so they
            // read as one line.
            rowViewHolder.detailsView.setText(modifier + " \u2022 " + displaySize);
            rowViewHolder.iconView.setImageResource(R.drawable.previous_version);
            // Tapping the row previews this version, while the info button opens the details
            // sheet.
            rowViewHolder.itemView.setOnClickListener(new OpenVersionListener(this));
            rowViewHolder.infoView.setOnClickListener(new VersionDetailsClickListener(this));
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            // Assumes the header layout's root is a ViewGroup whose first child is the title
            // TextView. Any other layout throws ClassCastException here.
            titleView = (TextView) ((ViewGroup) view).getChildAt(0);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView detailsView;
        public final ImageView iconView;
        public final ImageView infoView;

        public RowViewHolder(View view) {
            super(view);
            // Row height is 56 dp built from a one-dp dimension. For example, 3 px per dp gives
            // 168 px.
            int intrinsicHeight = VersionsAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.oneDp) * 56;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intrinsicHeight));
            nameView = (TextView) view.findViewById(R.id.fileBrowserRowName);
            detailsView = (TextView) view.findViewById(R.id.fileBrowserRowDetails1);
            iconView = (ImageView) view.findViewById(R.id.fileBrowserRowIcon);
            infoView = (ImageView) view.findViewById(R.id.fileBrowserRowInfo);
            // The row's share, link and offline badges don't apply to versions, so they are hidden
            // once for each holder.
            view.findViewById(R.id.fileBrowserRowIsShared).setVisibility(View.GONE);
            view.findViewById(R.id.fileBrowserRowHasLink).setVisibility(View.GONE);
            view.findViewById(R.id.fileBrowserAvailableOffline).setVisibility(View.GONE);
        }
    }
}
