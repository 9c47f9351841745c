/*
 * Exercises FileBrowserActivity's selection mode: a long press starts it, the action bar title
 * counts the selected rows, and menu actions picked with ItemActions.choose apply to the whole
 * selection. Delete moves items into the portal's trash folder under the rule's temporary root,
 * and restore moves them back. Copy goes through a folder picker and leaves the original in place.
 * Each test checks both the rows the user sees and the files in rule.drive and the trash.
 */
package app.browser.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.ItemActions.choose;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.widget.ProgressBar;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import testing.ItemActions;
import testing.PortalRule;
import testing.Rows;

/** Jobs 21, 23 and 24 from the selection: delete, restore and copy of selected items. */
@RunWith(RobolectricTestRunner.class)
public class SelectionModeTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * Maps a drive-relative path into user ada's trash under the rule's temporary root, e.g.
     * "Docs/notes.txt" gives <root>/trash/ada/Docs/notes.txt, the place these tests expect deleted
     * items to go.
     */
    private Path trash(String path) {
        return rule.folder.getRoot().toPath().resolve("trash/ada/" + path);
    }

    @Test
    public void aLongPressSelectsThenSelectAllAndDeleteTrashesEveryItem() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            Rows.find(activity, "notes.txt").itemView.performLongClick();
            PortalRule.waitFor("one selected", () -> "1 selected".equals(activity.getSupportActionBar().getTitle()));
            choose(activity, R.id.actionSelectAll);
            // Select all extends the selection to every row in Docs; here that is two files.
            PortalRule.waitFor("two selected", () -> "2 selected".equals(activity.getSupportActionBar().getTitle()));
            choose(activity, R.id.actionSelectDelete);
            // The neutral button is the one that goes on with deleting; the files then move to the
            // trash instead of vanishing.
            PortalRule.click(PortalRule.waitForDialog("the delete question"), DialogInterface.BUTTON_NEUTRAL);
            ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.taskProgress);
            // With two items the task bar becomes determinate and reads 50 after the first one,
            // i.e. 1 of 2 done.
            PortalRule.waitFor("half of the task done", () -> !progress.isIndeterminate() && progress.getProgress() == 50);
            PortalRule.waitFor("an empty Docs", () -> Rows.find(activity, "notes.txt") == null && Rows.find(activity, "report.txt") == null
                    && "2 items deleted".equals(ShadowToast.getTextOfLatestToast()));
            // Each deleted file keeps its drive-relative path inside the trash.
            assertTrue(Files.exists(trash("Docs/notes.txt")));
            assertTrue(Files.exists(trash("Docs/report.txt")));
            assertFalse(Files.exists(rule.drive.resolve("Docs/notes.txt")));
            // Deleting the whole selection leaves the browser in Docs.
            assertEquals("Docs", activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void restoringAShownDeletedItemBringsItBack() throws Exception {
        // A file placed straight into the trash, so it shows up only when deleted items are shown.
        Files.createDirectories(trash("Docs"));
        Files.write(trash("Docs/old.txt"), "old".getBytes());
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            // ShowDeleted adds trashed items to the listing and marks them with a strike-through
            // on the name.
            choose(activity, R.id.actionShowDeleted);
            PortalRule.waitFor("old.txt struck through", () -> Rows.find(activity, "old.txt") != null
                    && (Rows.find(activity, "old.txt").nameView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            Rows.find(activity, "old.txt").itemView.performLongClick();
            choose(activity, R.id.actionSelectRestore);
            // The toast counts the restored items, and the strike-through must clear on the same
            // row.
            PortalRule.waitFor("old.txt restored", () -> "1 items restored".equals(ShadowToast.getTextOfLatestToast())
                    && Rows.find(activity, "old.txt") != null
                    && (Rows.find(activity, "old.txt").nameView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == 0);
            assertEquals("old", new String(Files.readAllBytes(rule.drive.resolve("Docs/old.txt"))));
            // Restoring moved the file rather than copied it: the trash no longer holds it.
            assertFalse(Files.exists(trash("Docs/old.txt")));
        }
    }

    @Test
    public void copyingASelectionThroughThePickerLeavesTheOriginal() throws Exception {
        // The destination the picker is pointed at.
        Files.createDirectories(rule.drive.resolve("Archive"));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            Rows.find(activity, "notes.txt").itemView.performLongClick();
            choose(activity, R.id.actionSelectCopy);
            ItemActions.pick(activity, "Archive");
            PortalRule.waitFor("the copy done", () -> "notes.txt was copied to Archive".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("first notes", new String(Files.readAllBytes(rule.drive.resolve("Archive/notes.txt"))));
            // A copy, not a move: the source file is still in Docs.
            assertTrue(Files.exists(rule.drive.resolve("Docs/notes.txt")));
            // Back leaves Docs for the root, where Archive is opened to see the copy listed.
            activity.onBackPressed();
            Rows.open(activity, "Archive");
            PortalRule.waitFor("notes.txt in Archive", () -> Rows.find(activity, "notes.txt") != null);
        }
    }
}
