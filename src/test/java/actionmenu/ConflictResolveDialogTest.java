package actionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.melterio.preview.PreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import app.thumbs.MemoryCache;
import testing.ItemActions;
import testing.PortalRule;
import testing.Rows;

/** Job 21: a move onto names that exist offers keep both, replace and skip, once or for all. */
@RunWith(RobolectricTestRunner.class)
public class ConflictResolveDialogTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /** Archive holds its own notes.txt and report.txt. */
    private void archive() throws Exception {
        Files.createDirectories(rule.drive.resolve("Archive"));
        Files.write(rule.drive.resolve("Archive/notes.txt"), "old notes".getBytes());
        Files.write(rule.drive.resolve("Archive/report.txt"), "old report".getBytes());
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(rule.drive.resolve(path)));
    }

    /** Moves notes.txt into Archive from its item menu, and waits for the conflict sheet. */
    private ConflictResolveDialog moveNotes(FileBrowserActivity activity) {
        ItemActions.menu(activity, "notes.txt").findViewById(R.id.menuMove).performClick();
        ItemActions.pick(activity, "Archive");
        PortalRule.waitFor("the conflict sheet", () -> ShadowDialog.getLatestDialog() instanceof ConflictResolveDialog);
        return (ConflictResolveDialog) ShadowDialog.getLatestDialog();
    }

    /** Selects all of Docs and moves it to Archive. */
    private static void moveAll(FileBrowserActivity activity) {
        Rows.find(activity, "notes.txt").itemView.performLongClick();
        ItemActions.choose(activity, R.id.actionSelectAll);
        ItemActions.choose(activity, R.id.actionSelectMove);
        ItemActions.pick(activity, "Archive");
    }

    @Test
    public void aMovedFileWithASpaceKeepsItsPagesInMemoryUnderItsNewHref() throws Exception {
        Files.createDirectories(rule.drive.resolve("Archive"));
        Files.write(rule.drive.resolve("Docs/my notes.txt"), "spaced notes".getBytes());
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            Rows.open(activity, "my notes.txt");
            try (ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, PortalRule.nextStarted(activity)).setup()) {
                PortalRule.waitFor("the page in memory", () -> MemoryCache.cacheMap.containsKey("/ServicesPortal/webdav/Docs/my%20notes.txt"));
            }
            ItemActions.menu(activity, "my notes.txt").findViewById(R.id.menuMove).performClick();
            ItemActions.pick(activity, "Archive");
            PortalRule.waitFor("the move", () -> "my notes.txt was moved to Archive".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(MemoryCache.cacheMap.containsKey("/ServicesPortal/webdav/Archive/my%20notes.txt"));
        }
    }

    @Test
    public void keepBothMovesTheFileInUnderTheSuggestedName() throws Exception {
        archive();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            ConflictResolveDialog sheet = moveNotes(activity);
            assertEquals("A file named notes.txt already exists", ((TextView) sheet.findViewById(R.id.conflictTitle)).getText().toString());
            assertEquals("The new file is named notes (1).txt", ((TextView) sheet.findViewById(R.id.renameDescription)).getText().toString());
            assertEquals(View.GONE, sheet.findViewById(R.id.multipleActionLayout).getVisibility());
            sheet.findViewById(R.id.renameLayout).performClick();
            PortalRule.waitFor("notes.txt gone from Docs", () -> Rows.find(activity, "notes.txt") == null
                    && "notes (1).txt was moved to Archive".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("first notes", read("Archive/notes (1).txt"));
            assertEquals("old notes", read("Archive/notes.txt"));
        }
    }

    @Test
    public void replaceOverwritesTheFileThatWasThere() throws Exception {
        archive();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            moveNotes(activity).findViewById(R.id.replaceLayout).performClick();
            PortalRule.waitFor("notes.txt gone from Docs", () -> Rows.find(activity, "notes.txt") == null
                    && "notes.txt was moved to Archive".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("first notes", read("Archive/notes.txt"));
            assertFalse(Files.exists(rule.drive.resolve("Archive/notes (1).txt")));
        }
    }

    /** Answers the conflict sheet that follows the one before, by tapping these rows. */
    private ConflictResolveDialog answer(ConflictResolveDialog before, int... rows) {
        PortalRule.waitFor("the next conflict sheet", () -> ShadowDialog.getLatestDialog() instanceof ConflictResolveDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ConflictResolveDialog sheet = (ConflictResolveDialog) ShadowDialog.getLatestDialog();
        for (int row : rows) sheet.findViewById(row).performClick();
        return sheet;
    }

    @Test
    public void conflictsAnsweredOneAtATimeEachDoWhatTheChoiceSays() throws Exception {
        archive();
        for (String name : new String[]{"Docs/budget.txt", "Docs/plan.txt", "Archive/budget.txt", "Archive/plan.txt"})
            Files.write(rule.drive.resolve(name), name.getBytes());
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            moveAll(activity);
            ConflictResolveDialog sheet = answer(answer(answer(null, R.id.renameLayout), R.id.skipLayout),
                    R.id.multipleActionLayout, R.id.replaceLayout);
            PortalRule.waitFor("the task to end", () -> !sheet.callback.progressDialog.isShowing()
                    && !Files.exists(rule.drive.resolve("Docs/report.txt")));
            assertEquals("Docs/budget.txt", read("Archive/budget (1).txt"));
            assertEquals("Archive/budget.txt", read("Archive/budget.txt"));
            assertEquals("first notes", read("Docs/notes.txt"));
            assertEquals("old notes", read("Archive/notes.txt"));
            assertEquals("Docs/plan.txt", read("Archive/plan.txt"));
            assertEquals("a longer report, more bytes", read("Archive/report.txt"));
        }
    }

    @Test
    public void skipAppliedToAllLeavesEveryConflictingItemWhereItWas() throws Exception {
        archive();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            moveAll(activity);
            PortalRule.waitFor("the conflict sheet", () -> ShadowDialog.getLatestDialog() instanceof ConflictResolveDialog);
            ConflictResolveDialog sheet = (ConflictResolveDialog) ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.multipleActionLayout).performClick();
            sheet.findViewById(R.id.skipLayout).performClick();
            PortalRule.waitFor("the task to end", () -> !sheet.callback.progressDialog.isShowing());
            assertFalse(ShadowDialog.getLatestDialog() instanceof ConflictResolveDialog && ShadowDialog.getLatestDialog() != sheet);
            assertEquals("first notes", read("Docs/notes.txt"));
            assertEquals("old notes", read("Archive/notes.txt"));
            assertEquals("old report", read("Archive/report.txt"));
            assertTrue(Files.exists(rule.drive.resolve("Docs/report.txt")));
        }
    }
}
