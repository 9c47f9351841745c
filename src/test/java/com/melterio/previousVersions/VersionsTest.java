/*
 * Checks the versions screen against PortalRule's portal, which keeps a file's or folder's state
 * at a given time through keepVersion. For a file, the screen lists the current version and older
 * ones under day headers, and its details sheet restores, opens, shares or copies a chosen
 * version. For a folder, picking a snapshot returns a result that makes the browser list the
 * folder as it was, at a VersionLocation. The helpers start the screen from the intent the browser
 * recorded, wait for its loading bar to go, read the attached rows as text, and hand its result
 * back to the browser between a pause and a resume.
 */
package com.melterio.previousVersions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.browser.activities.SelectFolderActivity;
import com.melterio.networks.android.R;

import org.json.JSONArray;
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.browser.nav.FolderNavItem;
import app.browser.navigation.BaseLocation;
import app.browser.navigation.VersionLocation;
import app.util.ShareUtils;
import app.versions.VersionsAdapter;
import testing.ItemActions;
import testing.PortalRule;
import testing.Rows;

/** Job 27: versions of a file and snapshots of a folder, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionsTest {

    @Rule
    public PortalRule rule = new PortalRule();

    private static final long OLD = 1583143200000L; // 2020-03-02, some years ago: "Older"
    /**
     * Set by threeVersions to the start of today and used to find that version's folder on the
     * drive.
     */
    private long midnight;

    /** notes.txt as "first notes" (2020), "second notes" (this midnight) and now "third notes!". */
    private void threeVersions() throws Exception {
        // Hours, minutes and seconds are set to zero so the second version falls within today and
        // groups under the Today header.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        midnight = today.getTimeInMillis();
        // Each keepVersion stores the file's content at that moment under the given time. The
        // sizes are therefore 11 bytes for "first notes", 12 for "second notes" and 12 for the
        // current "third notes!".
        rule.portal.keepVersion("ada", "Docs/notes.txt", OLD);
        Files.writeString(rule.drive.resolve("Docs/notes.txt"), "second notes");
        rule.portal.keepVersion("ada", "Docs/notes.txt", midnight);
        Files.writeString(rule.drive.resolve("Docs/notes.txt"), "third notes!");
    }

    /** The version screen's rows: "# " and a header's text, or a row's name and details. */
    private static List<String> shown(VersionsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.versionsList);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Headers read as "# " plus their title; a row adds " | " and its details only while
            // the details view is visible.
            if (holder instanceof VersionsAdapter.HeaderViewHolder header) rows.add("# " + header.titleView.getText());
            else if (holder instanceof VersionsAdapter.RowViewHolder row) rows.add(row.detailsView.getVisibility() == View.VISIBLE
                    ? row.nameView.getText() + " | " + row.detailsView.getText() : row.nameView.getText().toString());
        }
        return rows;
    }

    private static VersionsAdapter.RowViewHolder row(VersionsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.versionsList);
        // The cast assumes a row sits at that position, and the result is null while that row is
        // not laid out.
        return (VersionsAdapter.RowViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** The versions screen the app starts from this intent, once its list is loaded. */
    private static ActivityController<VersionsActivity> versions(Intent intent) {
        ActivityController<VersionsActivity> versions = Robolectric.buildActivity(VersionsActivity.class, intent).setup();
        // The list counts as loaded once the loading bar is GONE; tests where the list never loads
        // build the screen directly instead.
        PortalRule.waitFor("the versions", () -> versions.get().findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        return versions;
    }

    /** What the browser started through its result launcher, as the screen it is. */
    private static ActivityController<VersionsActivity> started(FileBrowserActivity browser) {
        // The browser opens the screen through a result launcher, so the intent is read from the
        // for-result queue.
        return versions(shadowOf(browser).getNextStartedActivityForResult().intent);
    }

    /** The item menu's Versions on a row of the browser. */
    private static ActivityController<VersionsActivity> versionsOf(FileBrowserActivity browser, String name) {
        return versions(ItemActions.start(browser, name, R.id.menuVersions));
    }

    /** The details sheet of the version in this row. */
    private static Dialog details(VersionsActivity versions, int position) {
        // The info button opens the sheet, and idling the main looper lets it show before the
        // latest dialog is taken.
        row(versions, position).infoView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The next screen the versions screen starts. */
    private static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // Polls until the versions screen records a start, storing it in an array the lambda can
        // write to.
        PortalRule.waitFor("another app to be started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String read(Activity activity, Uri uri) throws Exception {
        return new String(activity.getContentResolver().openInputStream(uri).readAllBytes());
    }

    /** The browser gets the versions screen's result, as when it comes back to the front. */
    private static void returnTo(ActivityController<FileBrowserActivity> browser, Activity versions) {
        // The screen must have finished with its result before the browser gets it.
        assertTrue(versions.isFinishing());
        // Pausing, delivering and resuming in this order matches how a result reaches an activity
        // coming back to the front; the idle lets the browser act on it.
        browser.pause();
        shadowOf(browser.get()).receiveResult(versions.getIntent(), shadowOf(versions).getResultCode(), shadowOf(versions).getResultIntent());
        browser.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForList(FileBrowserActivity browser, List<String> names) {
        // Every name must have a row and the child count must equal their number, so any extra row
        // keeps the wait going.
        PortalRule.waitFor("the list " + names, () -> names.stream().allMatch(n -> Rows.find(browser, n) != null)
                && ((RecyclerView) browser.findViewById(R.id.filesList)).getChildCount() == names.size());
    }

    @Test
    public void aFileInThreeVersionsListsThemNewestFirstTheCurrentOneMarked() throws Exception {
        threeVersions();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            try (ActivityController<VersionsActivity> controller = versionsOf(browser.get(), "notes.txt")) {
                VersionsActivity versions = controller.get();
                List<String> rows = shown(versions);
                // There are six rows: the current header and row, Today with the version kept at
                // midnight, and Older with the one kept at OLD.
                assertEquals(rows.toString(), 6, rows.size());
                assertEquals("# Current version", rows.get(0));
                // The current and Today rows both show 12 bytes and the Older row 11, matching
                // "third notes!", "second notes" and "first notes".
                assertTrue(rows.get(1), rows.get(1).endsWith("Ada Lovelace \u2022 " + ShareUtils.formatSize(versions, 12)));
                assertEquals("# Today (1)", rows.get(2));
                assertTrue(rows.get(3), rows.get(3).endsWith("Ada Lovelace \u2022 " + ShareUtils.formatSize(versions, 12)));
                assertEquals("# Older (1)", rows.get(4));
                assertTrue(rows.get(5), rows.get(5).endsWith("Ada Lovelace \u2022 " + ShareUtils.formatSize(versions, 11)));
                // the current one has its own icon and no details button
                assertEquals(R.drawable.current_version, shadowOf(row(versions, 1).iconView.getDrawable()).getCreatedFromResId());
                assertEquals(View.GONE, row(versions, 1).infoView.getVisibility());
                assertEquals(View.VISIBLE, row(versions, 5).infoView.getVisibility());
            }
        }
    }

    @Test
    public void aFileWithoutPreviousVersionsSaysSoAndTheScreenCloses() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            Intent intent = ItemActions.start(browser.get(), "report.txt", R.id.menuVersions);
            try (ActivityController<VersionsActivity> controller = Robolectric.buildActivity(VersionsActivity.class, intent).setup()) {
                // With no earlier versions, the screen shows a "No versions" dialog and finishes
                // once its positive button is pressed.
                AlertDialog answer = PortalRule.waitForDialog("the answer");
                assertEquals("No versions", ((TextView) answer.findViewById(R.id.alertTitle)).getText().toString());
                PortalRule.click(answer, DialogInterface.BUTTON_POSITIVE);
                assertTrue(controller.get().isFinishing());
            }
            // a file gone from the portal meanwhile: the portal's message
            Files.delete(rule.drive.resolve("Docs/report.txt"));
            intent = ItemActions.start(browser.get(), "report.txt", R.id.menuVersions);
            try (ActivityController<VersionsActivity> controller = Robolectric.buildActivity(VersionsActivity.class, intent).setup()) {
                // This time the portal's error reaches the user as a toast carrying its text.
                PortalRule.waitFor("the portal's message", () -> ShadowToast.getLatestToast() != null);
                assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Not found"));
            }
        }
    }

    @Test
    public void restoringAnOlderVersionMakesItCurrentOnThePortal() throws Exception {
        threeVersions();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            try (ActivityController<VersionsActivity> controller = versionsOf(browser.get(), "notes.txt")) {
                VersionsActivity versions = controller.get();
                // a version the portal no longer holds: its message, and nothing changes
                Path gone = rule.drive.resolve("Docs/.versions/notes.txt/" + midnight);
                Files.delete(gone.resolve("notes.txt"));
                Files.delete(gone);
                // Row 3 is the Today version, the one just removed.
                details(versions, 3).findViewById(R.id.versionRestore).performClick();
                PortalRule.waitFor("the portal's answer", () -> ShadowToast.getLatestToast() != null);
                assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Not found"));
                // After the refusal the screen stays open and the live file keeps "third notes!".
                assertFalse(versions.isFinishing());
                assertEquals("third notes!", Files.readString(rule.drive.resolve("Docs/notes.txt")));

                // Row 5 is the Older version, which still exists, so the restore succeeds and the
                // screen finishes.
                details(versions, 5).findViewById(R.id.versionRestore).performClick();
                PortalRule.waitFor("the restore", versions::isFinishing);
                assertEquals("The version was restored", ShadowToast.getTextOfLatestToast());
            }
            assertEquals("first notes", Files.readString(rule.drive.resolve("Docs/notes.txt")));
            // what was current is kept as a version
            try (ActivityController<VersionsActivity> again = versionsOf(browser.get(), "notes.txt")) {
                // There are still six rows: the midnight version is gone, the replaced "third
                // notes!" is now kept under Today, and the current row shows 11 bytes.
                List<String> rows = shown(again.get());
                assertEquals(rows.toString(), 6, rows.size());
                assertTrue(rows.get(1), rows.get(1).endsWith(ShareUtils.formatSize(again.get(), 11)));
                assertEquals("# Today (1)", rows.get(2));
            }
        }
    }

    @Test
    public void openOpenInAndSendACopyGiveTheVersionAsItWas() throws Exception {
        threeVersions();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            try (ActivityController<VersionsActivity> controller = versionsOf(browser.get(), "notes.txt")) {
                VersionsActivity versions = controller.get();
                // a tap previews it among the versions, without the actions on the live file
                row(versions, 5).itemView.performClick();
                Intent preview = nextStarted(versions);
                JSONObject opened = new JSONArray(preview.getStringExtra("_")).getJSONObject(preview.getIntExtra("__", -1));
                // 11 bytes identifies the Older version, "first notes".
                assertEquals(11, opened.getLong("size"));
                assertFalse(preview.getBooleanExtra("____", true));

                // Open in hands out that version's content through a view intent.
                details(versions, 5).findViewById(R.id.versionOpenIn).performClick();
                Intent view = nextStarted(versions);
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals("first notes", read(versions, view.getData()));

                // Send a copy starts an intent that wraps the send intent in EXTRA_INTENT, and row
                // 3 gives "second notes".
                details(versions, 3).findViewById(R.id.versionSendCopy).performClick();
                Intent send = nextStarted(versions).getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("second notes", read(versions, send.getParcelableExtra(Intent.EXTRA_STREAM)));
            }
        }
    }

    @Test
    public void anOlderVersionIsCopiedIntoTheFolderChosen() throws Exception {
        threeVersions();
        Files.createDirectories(rule.drive.resolve("Docs/Old"));
        // The default handler catches crashes on any thread into this array, and the finally block
        // restores the old handler so later tests are unaffected.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            try (ActivityController<VersionsActivity> controller = versionsOf(browser.get(), "notes.txt")) {
                VersionsActivity versions = controller.get();
                details(versions, 5).findViewById(R.id.versionCopy).performClick();
                // The copy asks for a destination through a folder picker started for a result.
                Intent choose = shadowOf(versions).getNextStartedActivityForResult().intent;
                SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, choose).setup().get();
                Rows.open(picker, "Docs");
                Rows.open(picker, "Old");
                // The button is waited for together with the picker's path, so the click goes to
                // Old and not to a folder still loading.
                PortalRule.waitFor("the button for Old", () -> picker.executeButton.isEnabled()
                        && ((FolderNavItem) picker.controller).path.endsWith("/Old"));
                picker.executeButton.performClick();
                // The picker's result goes back to the versions screen, then the versions screen's
                // result goes to the browser.
                shadowOf(versions).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                returnTo(browser, versions);
            }
            Path copy = rule.drive.resolve("Docs/Old/notes.txt");
            // The toast names the destination folder once the copy is done.
            PortalRule.waitFor("the copy's message", () -> ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Old"));
            assertEquals("first notes", Files.readString(copy));
            // and the work that follows it in the background (the activity list's times) goes well
            long settled = System.currentTimeMillis() + 1000;
            PortalRule.waitFor("the work after the copy", () -> System.currentTimeMillis() > settled);
            assertNull(String.valueOf(crash[0]), crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aFoldersSnapshotOpensWithItsFilesAsTheyWereAndLeadsBackToTheLiveFolder() throws Exception {
        // The snapshot keeps Docs with notes.txt and report.txt; removing report.txt and adding
        // new.txt afterwards makes the live folder differ from it.
        rule.portal.keepVersion("ada", "Docs", OLD);
        Files.delete(rule.drive.resolve("Docs/report.txt"));
        Files.writeString(rule.drive.resolve("Docs/new.txt"), "new");
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            waitForList(browser.get(), List.of("new.txt", "notes.txt"));
            Menu menu = ((Toolbar) browser.get().findViewById(R.id.toolBar)).getMenu();
            // The folder's Versions item is polled until it is visible, and only then triggered.
            PortalRule.waitFor("Versions in the menu", () -> menu.findItem(R.id.actionVersions) != null && menu.findItem(R.id.actionVersions).isVisible());
            menu.performIdentifierAction(R.id.actionVersions, 0);
            try (ActivityController<VersionsActivity> controller = started(browser.get())) {
                List<String> rows = shown(controller.get());
                // There are four rows: the current folder with its header, and one snapshot under
                // Older.
                assertEquals(rows.toString(), 4, rows.size());
                assertEquals("# Older (1)", rows.get(2));
                // Row 3 is the snapshot, and choosing it returns a result that sends the browser
                // there.
                row(controller.get(), 3).itemView.performClick();
                returnTo(browser, controller.get());
            }
            waitForList(browser.get(), List.of("notes.txt", "report.txt"));
            // The browser now lists the snapshot's content at a VersionLocation.
            assertTrue(browser.get().controller instanceof VersionLocation);

            // from the snapshot, its versions button leads to the live folder
            View fab = browser.get().findViewById(R.id.fileBrowserFloatingButton);
            // Inside a snapshot, the floating button opens the versions screen.
            PortalRule.waitFor("the versions button", () -> fab.getVisibility() == View.VISIBLE);
            fab.performClick();
            try (ActivityController<VersionsActivity> controller = started(browser.get())) {
                // Row 1, the current version, leads back to the live folder's WebDAV href.
                row(controller.get(), 1).itemView.performClick();
                returnTo(browser, controller.get());
            }
            waitForList(browser.get(), List.of("new.txt", "notes.txt"));
            assertEquals("/ServicesPortal/webdav/Docs", ((BaseLocation) browser.get().controller).location.href);
        }
    }

    @Test
    public void aFolderFoundInASnapshotOpensInIt() throws Exception {
        // Plans is created before the snapshot so the snapshot contains it.
        Files.createDirectories(rule.drive.resolve("Docs/Plans"));
        Files.writeString(rule.drive.resolve("Docs/Plans/plan.txt"), "plan");
        rule.portal.keepVersion("ada", "Docs", OLD);
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            Menu menu = ((Toolbar) browser.get().findViewById(R.id.toolBar)).getMenu();
            ItemActions.option(browser.get(), R.id.actionVersions);
            menu.performIdentifierAction(R.id.actionVersions, 0);
            try (ActivityController<VersionsActivity> controller = started(browser.get())) {
                row(controller.get(), 3).itemView.performClick();
                returnTo(browser, controller.get());
            }
            waitForList(browser.get(), List.of("Plans", "notes.txt", "report.txt"));
            // The snapshot's href is kept to check that opening a folder stays inside it.
            String snapshot = ((BaseLocation) browser.get().controller).location.href;
            menu.performIdentifierAction(R.id.actionSearch, 0);
            // The search action's view is polled until it is a SearchView, then given the query
            // without submitting it.
            PortalRule.waitFor("the search field", () -> menu.findItem(R.id.actionSearch).getActionView() instanceof SearchView);
            ((SearchView) menu.findItem(R.id.actionSearch).getActionView()).setQuery("Plans", false);
            Rows.open(browser.get(), "Plans");
            waitForList(browser.get(), List.of("plan.txt"));
            // Plans opens as a path under the snapshot, not under the live Docs folder.
            assertEquals(snapshot + "/Plans", ((BaseLocation) browser.get().controller).location.href);
        }
    }
}
