package actionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.ItemActions.menu;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;
import com.melterio.preview.PreviewActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import app.shortcuts.ShortcutStore;
import app.thumbs.ThumbnailCache;
import app.shortcuts.ShortcutViewHolder;
import testing.PortalRule;
import testing.Rows;

/** Jobs 22, 23, 25 and 31 from the item menu: rename, delete, leave a share, add and remove a shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ActionMenuDialogTest {

    @Rule
    public PortalRule rule = new PortalRule();

    @Test
    public void renameMovesTheFileOnThePortalAndTheListShowsTheNewName() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            menu(activity, "notes.txt").findViewById(R.id.menuRename).performClick();
            AlertDialog name = PortalRule.waitForDialog("the rename dialog");
            EditText text = name.findViewById(R.id.alertTxt);
            assertEquals("notes.txt", text.getText().toString());
            text.setText("minutes & notes.txt");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            PortalRule.waitFor("the new name in the list", () -> Rows.find(activity, "minutes & notes.txt") != null
                    && Rows.find(activity, "notes.txt") == null);
            assertTrue(Files.exists(rule.drive.resolve("Docs/minutes & notes.txt")));
            assertFalse(Files.exists(rule.drive.resolve("Docs/notes.txt")));
            assertEquals("The file was renamed to minutes & notes.txt", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Renames report.txt to notes.txt, which Docs holds, and answers the conflict sheet with this row. */
    private static ConflictResolveDialog renameOntoNotes(FileBrowserActivity activity, int row) {
        menu(activity, "report.txt").findViewById(R.id.menuRename).performClick();
        AlertDialog name = PortalRule.waitForDialog("the rename dialog");
        ((EditText) name.findViewById(R.id.alertTxt)).setText("notes.txt");
        PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
        PortalRule.waitFor("the conflict sheet", () -> ShadowDialog.getLatestDialog() instanceof ConflictResolveDialog);
        ConflictResolveDialog sheet = (ConflictResolveDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        return sheet;
    }

    @Test
    public void aRenameOntoATakenNameReportsOnlyWhatTheServerDid() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            ConflictResolveDialog skipped = renameOntoNotes(activity, R.id.skipLayout);
            PortalRule.waitFor("the task to end", () -> !skipped.callback.progressDialog.isShowing());
            renameOntoNotes(activity, R.id.renameLayout);
            PortalRule.waitFor("notes (1).txt in the list", () -> Rows.find(activity, "notes (1).txt") != null
                    && "The file was renamed to notes (1).txt".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowToast.showedToast("The file was renamed to notes.txt"));
            assertEquals("first notes", new String(Files.readAllBytes(rule.drive.resolve("Docs/notes.txt"))));
            assertFalse(Files.exists(rule.drive.resolve("Docs/report.txt")));
        }
    }

    @Test
    public void aRenamedFolderKeepsItsCachedListingUnderTheNewName() throws Exception {
        Files.createDirectories(rule.drive.resolve("Archive"));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            try (ActivityController<SelectFolderActivity> picker = copyArchive(activity)) {
                Rows.open(picker.get(), "Docs");
                PortalRule.waitFor("Docs in the picker", () -> Rows.find(picker.get(), "notes.txt") != null);
            }
            menu(activity, "Docs").findViewById(R.id.menuRename).performClick();
            AlertDialog name = PortalRule.waitForDialog("the rename dialog");
            ((EditText) name.findViewById(R.id.alertTxt)).setText("Papers");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            PortalRule.waitFor("Papers in the list", () -> Rows.find(activity, "Papers") != null);
            assertEquals("The folder was renamed to Papers", ShadowToast.getTextOfLatestToast());
            try (ActivityController<SelectFolderActivity> picker = copyArchive(activity)) {
                Rows.open(picker.get(), "Papers");
                PortalRule.waitFor("Papers in the picker", () -> Rows.find(picker.get(), "notes.txt") != null);
            }
            assertEquals("The folder was renamed to Papers", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRenamedFolderLeavesTheThumbnailOfASiblingNamedLikeIt() throws Exception {
        Files.createDirectories(rule.drive.resolve("Docs/sketch"));
        Files.write(rule.drive.resolve("Docs/sketches.txt"), "first sketches".getBytes());
        String sketches = "/ServicesPortal/webdav/Docs/sketches.txt";
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            Rows.open(activity, "sketches.txt");
            try (ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, PortalRule.nextStarted(activity)).setup()) {
                PortalRule.waitFor("the thumbnail", () -> ThumbnailCache.bitmaps.containsKey(sketches));
            }
            menu(activity, "sketch").findViewById(R.id.menuRename).performClick();
            AlertDialog name = PortalRule.waitForDialog("the rename dialog");
            ((EditText) name.findViewById(R.id.alertTxt)).setText("drafts");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            PortalRule.waitFor("drafts in the list", () -> Rows.find(activity, "drafts") != null);
            assertTrue(ThumbnailCache.bitmaps.containsKey(sketches));
        }
    }

    /** The folder picker that the item menu's Copy of Archive starts. */
    private static ActivityController<SelectFolderActivity> copyArchive(FileBrowserActivity activity) {
        menu(activity, "Archive").findViewById(R.id.menuCopy).performClick();
        return Robolectric.buildActivity(SelectFolderActivity.class, PortalRule.nextStarted(activity)).setup();
    }

    @Test
    public void deleteAsksFirstThenMovesTheFileToTheTrash() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = Rows.inDocs(browser);
            menu(activity, "report.txt").findViewById(R.id.menuDelete).performClick();
            AlertDialog confirm = PortalRule.waitForDialog("the delete question");
            assertTrue(Files.exists(rule.drive.resolve("Docs/report.txt")));
            PortalRule.click(confirm, DialogInterface.BUTTON_NEUTRAL);
            PortalRule.waitFor("report.txt gone from the list", () -> Rows.find(activity, "report.txt") == null
                    && Rows.find(activity, "notes.txt") != null);
            assertFalse(Files.exists(rule.drive.resolve("Docs/report.txt")));
            assertTrue(Files.exists(rule.folder.getRoot().toPath().resolve("trash/ada/Docs/report.txt")));
            assertEquals("1 items deleted", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aShortcutAddedFromTheMenuFollowsARenameUntilRemoved() {
        ShortcutStore.shortcutPaths.clear();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            ActionMenuDialog menu = menu(activity, "Docs");
            menu.findViewById(R.id.menuShortcut).performClick();
            RecyclerView shortcuts = activity.findViewById(R.id.fileBrowserNavigationShortcutList);
            activity.findViewById(R.id.fileBrowserNavigationShortcuts).performClick();
            PortalRule.waitFor("the shortcut in the drawer", () -> shortcuts.getChildCount() == 1);
            assertEquals("Docs", ((ShortcutViewHolder) shortcuts.getChildViewHolder(shortcuts.getChildAt(0))).fileNameView.getText().toString());
            menu(activity, "Docs").findViewById(R.id.menuRename).performClick();
            AlertDialog name = PortalRule.waitForDialog("the rename dialog");
            ((EditText) name.findViewById(R.id.alertTxt)).setText("Papers");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            PortalRule.waitFor("the shortcut renamed", () -> shortcuts.getChildCount() == 1
                    && "Papers".equals(((ShortcutViewHolder) shortcuts.getChildViewHolder(shortcuts.getChildAt(0))).fileNameView.getText().toString()));
            assertEquals(View.GONE, menu(activity, "Papers").findViewById(R.id.menuShortcut).getVisibility());
            ShadowDialog.getLatestDialog().dismiss();
            ((ShortcutViewHolder) shortcuts.getChildViewHolder(shortcuts.getChildAt(0))).removeView.performClick();
            PortalRule.waitFor("the shortcut gone", () -> shortcuts.getChildCount() == 0);
            assertTrue(ShortcutStore.shortcutPaths.isEmpty());
        } finally {
            ShortcutStore.shortcutPaths.clear();
        }
    }

    @Test
    public void leavingAShareFromTheMenuEndsItOnThePortalAndDropsItFromTheList() throws Exception {
        rule.portal.addUser("bob", "pw", "Bob", "Builder", "bob@example.org");
        Files.createDirectories(rule.portal.drive("bob").resolve("Team/Plans"));
        Files.createDirectories(rule.portal.drive("bob").resolve("Team/Minutes"));
        rule.portal.share("bob", "Team/Plans", "ada", "ReadWrite");
        rule.portal.share("bob", "Team/Minutes", "ada", "ReadOnly");
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            View entry = activity.findViewById(R.id.fileBrowserNavigationSharedWithMe);
            PortalRule.waitFor("the shared-with-me entry", () -> entry.getVisibility() == View.VISIBLE);
            entry.performClick();
            menu(activity, "Plans").findViewById(R.id.menuLeaveShare).performClick();
            PortalRule.click(PortalRule.waitForDialog("the leave question"), DialogInterface.BUTTON_NEUTRAL);
            PortalRule.waitFor("Plans gone from the list", () -> Rows.find(activity, "Plans") == null
                    && Rows.find(activity, "Minutes") != null);
            JSONObject shares = new JSONObject(new String(Files.readAllBytes(rule.folder.getRoot().toPath().resolve("shares.json"))));
            assertEquals(0, shares.getJSONObject("bob /ServicesPortal/webdav/Team/Plans").getJSONArray("shares").length());
            assertEquals(1, shares.getJSONObject("bob /ServicesPortal/webdav/Team/Minutes").getJSONArray("shares").length());
        }
    }
}
