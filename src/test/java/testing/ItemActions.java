package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import actionmenu.ActionMenuDialog;

/** The ways a person acts on listed items: the item menu, the toolbar's menu, the folder picker. */
public final class ItemActions {
    private ItemActions() {
    }

    /** Opens the item menu of a row that the list shows. */
    public static ActionMenuDialog menu(FileBrowserActivity activity, String name) {
        PortalRule.waitFor(name + " in the list", () -> Rows.find(activity, name) != null && Rows.find(activity, name).infoButton.isEnabled());
        Rows.find(activity, name).infoButton.performClick();
        PortalRule.waitFor("the item menu", () -> ShadowDialog.getLatestDialog() instanceof ActionMenuDialog);
        return (ActionMenuDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry with this id in the row's item menu, and gives the screen it starts. */
    public static Intent start(FileBrowserActivity activity, String name, int entryId) {
        menu(activity, name).findViewById(entryId).performClick();
        Intent[] started = new Intent[1];
        PortalRule.waitFor("the screen the menu starts", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The toolbar's menu item, once shown. */
    public static MenuItem option(FileBrowserActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        PortalRule.waitFor("the menu item " + activity.getResources().getResourceEntryName(id),
                () -> toolbar.getMenu().findItem(id) != null && toolbar.getMenu().findItem(id).isVisible());
        return toolbar.getMenu().findItem(id);
    }

    public static void choose(FileBrowserActivity activity, int id) {
        activity.onOptionsItemSelected(option(activity, id));
    }

    /** Chooses a top-level folder in the folder picker the browser started, and hands the browser its answer. */
    public static void pick(FileBrowserActivity activity, String folder) {
        Intent request = PortalRule.nextStarted(activity);
        try (ActivityController<SelectFolderActivity> started = Robolectric.buildActivity(SelectFolderActivity.class, request).setup()) {
            SelectFolderActivity picker = started.get();
            Rows.open(picker, folder);
            PortalRule.waitFor("the picker in " + folder, () -> folder.equals(picker.getSupportActionBar().getTitle())
                    && picker.executeButton.isEnabled());
            picker.executeButton.performClick();
            shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
    }
}
