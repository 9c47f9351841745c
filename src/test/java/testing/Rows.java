package testing;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.robolectric.android.controller.ActivityController;

import app.actions.BaseFileFragment;
import filebrowser.FileRowViewHolder;

/** The rows of the list a file screen shows now. */
public final class Rows {
    private Rows() {
    }

    /** The row of the item with this name, or null while it isn't shown. */
    public static FileRowViewHolder find(BaseFileFragment activity, String name) {
        if (activity.controller == null || activity.getFileList() == null || activity.getFileList().getView() == null) {
            return null;
        }
        RecyclerView list = activity.getFileList().getView().findViewById(R.id.filesList);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof FileRowViewHolder row && name.equals(row.nameView.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The row's first detail line (what NavItem.getSubtitle gave), "" while it isn't shown. */
    public static String subtitle(BaseFileFragment activity, String name) {
        FileRowViewHolder row = find(activity, name);
        return row == null ? "" : row.detailsView1.getText().toString();
    }

    /** Waits for the row and taps it. */
    public static void open(BaseFileFragment activity, String name) {
        PortalRule.waitFor(name + " in the list", () -> find(activity, name) != null);
        find(activity, name).itemView.performClick();
    }

    /** Opens the stand-in's Docs folder in the browser and waits for its listing. */
    public static FileBrowserActivity inDocs(ActivityController<FileBrowserActivity> browser) {
        open(browser.get(), "Docs");
        PortalRule.waitFor("the Docs listing", () -> find(browser.get(), "notes.txt") != null);
        return browser.get();
    }
}
