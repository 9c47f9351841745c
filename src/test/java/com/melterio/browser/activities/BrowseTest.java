/*
 * Exercises the file browser through its views. Small helpers read the RecyclerView's attached
 * view holders, tap rows, toolbar items and drawer entries, and fill dialogs. Each test signs in
 * through the rule and opens the activity in try-with-resources, so it is closed afterwards. It
 * waits until the list shows the exact names expected, acts, then waits again. Static settings the
 * app keeps across activities are reset in finally blocks: sort field, deleted-item flag,
 * passphrases, shortcuts and activity items. Otherwise a later test would start from another
 * test's state.
 */
package com.melterio.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melterio.networks.android.R;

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
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import actionmenu.ActionMenuDialog;
import app.browser.navigation.BackupLocation;
import app.browser.navigation.BaseLocation;
import app.portal.NetworkClient;
import app.shortcuts.ShortcutStore;
import app.shortcuts.ShortcutViewHolder;
import app.upload.UploadRegistry;
import filebrowser.FileRowViewHolder;
import filebrowser.RecentSearchViewHolder;
import testing.PortalRule;

/**
 * Jobs 5 to 12, 31 and 32: the file browser's session refresh, locations, search, sort and view,
 * shortcuts and Activity tab, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /** The names the list on screen shows, top to bottom. */
    static List<String> shown(FileBrowserActivity activity) {
        RecyclerView list = activity.findViewById(R.id.filesList);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof FileRowViewHolder row) names.add(row.nameView.getText().toString());
        }
        return names;
    }

    static void waitForList(FileBrowserActivity activity, List<String> expected) {
        // equals compares order too, so an expected list must be in the order the screen sorts by.
        PortalRule.waitFor("the list " + expected, () -> shown(activity).equals(expected));
    }

    /** Taps the row that shows the name. */
    static void open(FileBrowserActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.filesList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof FileRowViewHolder row
                    && row.nameView.getText().toString().equals(name)) {
                row.itemView.performClick();
                return;
            }
        }
        // The failure message lists what is shown, to make a wrong folder obvious.
        throw new AssertionError(name + " is not shown: " + shown(activity));
    }

    /** The shortcuts the drawer shows. */
    static List<ShortcutViewHolder> shortcuts(FileBrowserActivity activity) {
        RecyclerView list = activity.findViewById(R.id.fileBrowserNavigationShortcutList);
        List<ShortcutViewHolder> rows = new ArrayList<>();
        // The cast assumes every child of the shortcut list is a ShortcutViewHolder; any other
        // holder throws ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) rows.add((ShortcutViewHolder) list.getChildViewHolder(list.getChildAt(i)));
        return rows;
    }

    /** The recent searches the list shows. */
    static List<String> recent(FileBrowserActivity activity) {
        RecyclerView list = activity.findViewById(R.id.filesList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof RecentSearchViewHolder row) names.add(row.nameView.getText().toString());
        }
        return names;
    }

    static MenuItem menuItem(FileBrowserActivity activity, int id) {
        Toolbar bar = activity.findViewById(R.id.toolBar);
        // The toolbar menu may not hold the item yet when a test reaches this, so it polls first.
        PortalRule.waitFor("the menu item", () -> bar.getMenu().findItem(id) != null);
        return bar.getMenu().findItem(id);
    }

    /** Chooses a toolbar menu item as a tap on it does. */
    static void choose(FileBrowserActivity activity, int id) {
        Toolbar bar = activity.findViewById(R.id.toolBar);
        // Called only to wait for the item; performIdentifierAction returns true when a handler
        // took the action.
        menuItem(activity, id);
        assertTrue(bar.getMenu().performIdentifierAction(id, 0));
        // Idling the main looper runs the work the action posted before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the search field and types the query. */
    static SearchView search(FileBrowserActivity activity, String query) {
        choose(activity, R.id.actionSearch);
        // The action view changes when search expands, so it waits until it is a SearchView.
        PortalRule.waitFor("the search field", () -> menuItem(activity, R.id.actionSearch).getActionView() instanceof SearchView);
        SearchView field = (SearchView) menuItem(activity, R.id.actionSearch).getActionView();
        // Passing false sets the text without submitting. A null query leaves the field empty,
        // which is how tests bring up recent searches.
        if (query != null) field.setQuery(query, false);
        return field;
    }

    /** Chooses a drawer entry once the session update has shown it. */
    static void drawer(FileBrowserActivity activity, int entry) {
        View view = activity.findViewById(entry);
        // Entries stay hidden until the session update reveals them, and clicking a hidden view
        // would test nothing.
        PortalRule.waitFor("the drawer entry", () -> view.getVisibility() == View.VISIBLE);
        view.performClick();
    }

    /** Types into the text field of a dialog and confirms it. */
    static void answer(AlertDialog dialog, String text) {
        // The first EditText found depth-first in the dialog's view tree is used.
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(text);
        PortalRule.click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // The view itself is returned when it matches. Otherwise children are searched
        // depth-first, and the pattern in the loop condition stops at non-groups. Null means no
        // match.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theCloudDriveListsTheUsersFolders() throws Exception {
        // Docs is already in the drive, so adding Photos gives two folders listed by name.
        Files.createDirectories(rule.drive.resolve("Photos"));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            waitForList(browser.get(), List.of("Docs", "Photos"));
        }
    }

    @Test
    public void openingAFolderListsItsFilesAndBackReturns() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            open(activity, "Docs");
            waitForList(activity, List.of("notes.txt", "report.txt"));
            assertEquals("Docs", activity.getSupportActionBar().getTitle());
            // Back leaves Docs for the root, and the title reverts to the Cloud Drive string.
            activity.onBackPressed();
            waitForList(activity, List.of("Docs"));
            assertEquals(activity.getString(R.string.fileBrowserNavigationCloudDrive), activity.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void sharedWithMeListsWhatOthersShareAndOpensIt() throws Exception {
        rule.portal.addUser("bob", "pw", "Bob", "Builder", "bob@example.org");
        Files.createDirectories(rule.portal.drive("bob").resolve("Team/Plans"));
        Files.write(rule.portal.drive("bob").resolve("Team/Plans/plan.txt"), "plan".getBytes());
        Files.createDirectories(rule.portal.drive("bob").resolve("Private"));
        // Only Team/Plans is shared, read-only, with the signed-in user. Private must not appear,
        // and the share is listed under its last segment, Plans.
        rule.portal.share("bob", "Team/Plans", "ada", "ReadOnly");
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            drawer(activity, R.id.fileBrowserNavigationSharedWithMe);
            waitForList(activity, List.of("Plans"));
            assertEquals("Shared with Me", activity.getSupportActionBar().getTitle());
            open(activity, "Plans");
            waitForList(activity, List.of("plan.txt"));
        }
    }

    @Test
    public void sharedByMeListsTheItemsTheUserShares() throws Exception {
        rule.portal.addUser("bob", "pw", "Bob", "Builder", "bob@example.org");
        rule.portal.share("ada", "Docs/report.txt", "bob", "ReadWrite");
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            drawer(activity, R.id.fileBrowserNavigationSharedByMe);
            waitForList(activity, List.of("report.txt"));
        }
    }

    @Test
    public void usersListsTheOtherUsersFoldersForAnAdmin() throws Exception {
        rule.portal.addUser("bob", "pw", "Bob", "Builder", "bob@example.org");
        Files.createDirectories(rule.portal.drive("bob").resolve("Projects"));
        // The Users entry needs admin rights. Its rows show a user's first and last name, not the
        // login.
        rule.portal.setAdmin("ada", true);
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            drawer(activity, R.id.fileBrowserNavigationUsers);
            waitForList(activity, List.of("Bob Builder"));
            open(activity, "Bob Builder");
            waitForList(activity, List.of("Projects"));
        }
    }

    @Test
    public void aBackupAsksForItsPassphraseAgainUntilItIsRight() throws Exception {
        // Backups sit under the rule's root, in backups/<user>/<device>.
        Path laptop = rule.folder.getRoot().toPath().resolve("backups/ada/Laptop");
        Files.createDirectories(laptop);
        Files.write(laptop.resolve("diary.txt"), "dear diary".getBytes());
        rule.portal.protectBackup("ada", "Laptop", "open sesame");
        // Passphrases are kept statically, so one left over would skip the question. The same map
        // is cleared again in finally.
        BackupLocation.passphrases.clear();
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            drawer(activity, R.id.fileBrowserNavigationBackups);
            waitForList(activity, List.of("Laptop"));
            open(activity, "Laptop");
            AlertDialog first = PortalRule.waitForDialog("the passphrase question");
            answer(first, "wrong");
            // A wrong answer must bring up a new dialog instance rather than keep the old one, and
            // must leave the list empty.
            PortalRule.waitFor("the question again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(shown(activity).isEmpty());
            answer((AlertDialog) ShadowDialog.getLatestDialog(), "open sesame");
            waitForList(activity, List.of("diary.txt"));
        } finally {
            BackupLocation.passphrases.clear();
        }
    }

    @Test
    public void aSearchFindsAFileByNameAndKeepsTheQueryAsARecentSearch() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            search(activity, "report");
            waitForList(activity, List.of("report.txt"));
            // Collapsing the search returns the folder listing. Waiting for a null action view
            // then ensures the browsing menu is back before the next search opens.
            menuItem(activity, R.id.actionSearch).collapseActionView();
            waitForList(activity, List.of("Docs"));
            PortalRule.waitFor("the browsing menu", () -> menuItem(activity, R.id.actionSearch).getActionView() == null);
            search(activity, null);
            PortalRule.waitFor("the recent search", () -> recent(activity).equals(List.of("report")));
            RecyclerView list = activity.findViewById(R.id.filesList);
            list.getChildAt(1).performClick();
            waitForList(activity, List.of("report.txt"));
            menuItem(activity, R.id.actionSearch).collapseActionView();
            PortalRule.waitFor("the browsing menu", () -> menuItem(activity, R.id.actionSearch).getActionView() == null);
            search(activity, null);
            PortalRule.waitFor("the recent search", () -> recent(activity).equals(List.of("report")));
            ((RecentSearchViewHolder) list.getChildViewHolder(list.getChildAt(1))).removeView.performClick();
            PortalRule.waitFor("no recent search", () -> recent(activity).isEmpty());
        }
    }

    @Test
    public void aSearchInAFolderStaysThereUntilWidenedToTheDrive() throws Exception {
        Files.createDirectories(rule.drive.resolve("Old"));
        Files.write(rule.drive.resolve("Old/notes-2019.txt"), "old".getBytes());
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs", "Old"));
            open(activity, "Docs");
            waitForList(activity, List.of("notes.txt", "report.txt"));
            search(activity, "notes");
            waitForList(activity, List.of("notes.txt"));
            choose(activity, R.id.actionSearchEverywhere);
            // Widening searches the whole drive. notes-2019.txt sorts before notes.txt because '-'
            // comes before '.'.
            waitForList(activity, List.of("notes-2019.txt", "notes.txt"));
        }
    }

    @Test
    public void aSearchChangedWhileItRunsShowsOnlyTheNewestResults() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            open(activity, "Docs");
            waitForList(activity, List.of("notes.txt", "report.txt"));
            search(activity, "notes");
            // widened before the answer in the folder is handled
            assertTrue(((Toolbar) activity.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.actionSearchEverywhere, 0));
            waitForList(activity, List.of("notes.txt"));
        }
    }

    @Test
    public void recentSearchesInAnEmptyFolderHideItsEmptyState() throws Exception {
        Files.createDirectories(rule.drive.resolve("Empty"));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs", "Empty"));
            search(activity, "report");
            waitForList(activity, List.of("report.txt"));
            menuItem(activity, R.id.actionSearch).collapseActionView();
            PortalRule.waitFor("the browsing menu", () -> menuItem(activity, R.id.actionSearch).getActionView() == null);
            open(activity, "Empty");
            // Both the title and a visible empty-state message are required, so the check runs
            // only once Empty has loaded.
            PortalRule.waitFor("the empty state", () -> "Empty".equals(activity.getSupportActionBar().getTitle()) && activity.getFileList().getView() != null
                    && activity.getFileList().getView().findViewById(R.id.emptyFolderLayoutMsg).getVisibility() == View.VISIBLE);
            View empty = activity.getFileList().getView().findViewById(R.id.emptyFolderLayoutMsg);
            search(activity, null);
            PortalRule.waitFor("the recent search", () -> recent(activity).equals(List.of("report")));
            // Showing recent searches must hide the folder's empty state.
            assertEquals(View.GONE, empty.getVisibility());
        }
    }

    @Test
    public void aSpokenQueryIsSearchedFor() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            search(activity, null);
            choose(activity, R.id.audioSearch);
            // The audio button starts speech recognition for a result rather than searching by
            // itself.
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("notes", "nodes"))));
            waitForList(activity, List.of("notes.txt"));
        }
    }

    @Test
    public void sortingBySizeChangesTheOrder() throws Exception {
        // A 5000-byte file named a-big.txt comes first by name and last by size.
        Files.write(rule.drive.resolve("Docs/a-big.txt"), new byte[5000]);
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            open(activity, "Docs");
            waitForList(activity, List.of("a-big.txt", "notes.txt", "report.txt"));
            choose(activity, R.id.actionSort);
            AlertDialog dialog = PortalRule.waitForDialog("the sort dialog");
            ((RadioButton) dialog.findViewById(R.id.sortBySize)).setChecked(true);
            PortalRule.click(dialog, DialogInterface.BUTTON_POSITIVE);
            waitForList(activity, List.of("notes.txt", "report.txt", "a-big.txt"));
        } finally {
            // The sort field is static and would carry over to later tests.
            NetworkClient.FetchResourcesRequest.sortField = NetworkClient.FetchResourcesRequest.SortField.Name;
        }
    }

    @Test
    public void theGridViewIsKeptAfterARestart() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            choose(activity, R.id.actionGridView);
            RecyclerView list = activity.findViewById(R.id.filesList);
            assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        }
        PortalRule.restartApp();
        // After the restart, the activity is built without signing in again, so the session and
        // the grid choice must come from what the app stored.
        try (ActivityController<FileBrowserActivity> browser = Robolectric.buildActivity(FileBrowserActivity.class).setup()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            RecyclerView list = activity.findViewById(R.id.filesList);
            assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
            assertTrue(menuItem(activity, R.id.actionGridView).isChecked());
        }
    }

    @Test
    public void theSessionRefreshShowsTheAccountInTheDrawerHeader() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            TextView quota = browser.get().findViewById(R.id.storageQuotaText);
            PortalRule.waitFor("the quota, showing " + quota.getText(), () -> quota.getText().toString().equals("38.0 bytes of 10.0 GB used"));
        }
        // Re-adding the user with a new name and email lets the next activity's session refresh
        // show the changes in the drawer.
        rule.portal.addUser("ada", "secret", "Ada", "King", "ada@king.example.org");
        try (ActivityController<FileBrowserActivity> browser = Robolectric.buildActivity(FileBrowserActivity.class).setup()) {
            FileBrowserActivity activity = browser.get();
            TextView name = activity.findViewById(R.id.drawerUsername);
            PortalRule.waitFor("the new name", () -> name.getText().toString().equals("Ada King"));
            assertEquals("ada@king.example.org", ((TextView) activity.findViewById(R.id.drawerEmail)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.drawerAvatarImg).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fileBrowserNavigationSharedWithMe).getVisibility());
        }
    }

    @Test
    public void aReadOnlyPortalSaysSoAndOffersNoAddButton() throws Exception {
        rule.portal.setSystemStatus("ReadOnly");
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            // A read-only system status first raises a notice. The snackbar is checked only after
            // the notice is confirmed.
            AlertDialog dialog = PortalRule.waitForDialog("the read-only notice");
            waitForList(activity, List.of("Docs"));
            PortalRule.click(dialog, DialogInterface.BUTTON_POSITIVE);
            PortalRule.waitFor("the read-only snackbar", () -> activity.readOnlySnackbar != null && activity.readOnlySnackbar.isShown());
            assertTrue(activity.fab.isOrWillBeHidden());
        } finally {
            // This static flag outlives the test, so it is reset.
            NetworkClient.cancelled = false;
        }
    }

    @Test
    public void aShortcutInTheDrawerOpensItsFolderAndCanBeRemoved() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            RecyclerView list = activity.findViewById(R.id.filesList);
            ((FileRowViewHolder) list.getChildViewHolder(list.getChildAt(0))).infoButton.performClick();
            PortalRule.waitFor("the item menu", () -> ShadowDialog.getLatestDialog() instanceof ActionMenuDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.menuShortcut).performClick();
            activity.findViewById(R.id.fileBrowserNavigationShortcuts).performClick();
            PortalRule.waitFor("the shortcut", () -> shortcuts(activity).size() == 1);
            assertEquals("Docs", shortcuts(activity).get(0).fileNameView.getText().toString());
            shortcuts(activity).get(0).itemView.performClick();
            waitForList(activity, List.of("notes.txt", "report.txt"));
            shortcuts(activity).get(0).removeView.performClick();
            PortalRule.waitFor("no shortcut", () -> shortcuts(activity).isEmpty());
        } finally {
            // Shortcut paths are static and would otherwise show in later tests' drawers.
            ShortcutStore.shortcutPaths.clear();
        }
    }

    @Test
    public void theActivityTabListsRecentItemsNewestFirst() throws Exception {
        // Setting a fixed past time on notes.txt makes report.txt the newer one, so newest-first
        // gives report.txt then notes.txt.
        Files.setLastModifiedTime(rule.drive.resolve("Docs/notes.txt"), FileTime.fromMillis(1_600_000_000_000L));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            open(activity, "Docs");
            waitForList(activity, List.of("notes.txt", "report.txt"));
            // what an upload, copy or rename hands over when it is done
            UploadRegistry.saveItems(((BaseLocation) activity.controller).entries, activity);
            // Tapping the Activity tab shows the entries just saved.
            activity.bottomNavigation.findViewById(R.id.bottomNavActivity).performClick();
            waitForList(activity, List.of("report.txt", "notes.txt"));
        } finally {
            UploadRegistry.activityItems.clear();
        }
    }

    @Test
    public void pullingTheListDownLoadsItAgain() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            Files.createDirectories(rule.drive.resolve("Music"));
            SwipeRefreshLayout pull = activity.findViewById(R.id.refreshLayout);
            // what the layout does when a pull is released
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Refreshing is switched on first so the assertion below shows the reload turned it
            // off.
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
            waitForList(activity, List.of("Docs", "Music"));
            assertFalse(pull.isRefreshing());
        }
    }

    @Test
    public void aLongFolderLoadsItsNextPageAtTheEnd() throws Exception {
        Path many = Files.createDirectories(rule.drive.resolve("Many"));
        // Writes 205 empty files named f000.txt to f204.txt.
        for (int i = 0; i < 205; i++) Files.write(many.resolve(String.format("f%03d.txt", i)), new byte[0]);
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs", "Many"));
            open(activity, "Many");
            PortalRule.waitFor("the first page", () -> shown(activity).contains("f000.txt"));
            RecyclerView list = activity.findViewById(R.id.filesList);
            // The first page holds 200 of the 205 files.
            assertEquals(200, list.getAdapter().getItemCount());
            // the first try fails: the folder is away for a moment
            Path away = Files.move(many, rule.drive.resolve("Away"));
            list.scrollToPosition(199);
            PortalRule.waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Not found"));
            Files.move(away, many);
            // Scrolling to the top and back to the end asks for the next page again once the
            // folder is back.
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(199);
            // 200 + 5 = 205 items after the second page.
            PortalRule.waitFor("the next page", () -> list.getAdapter().getItemCount() == 205);
            list.scrollToPosition(204);
            PortalRule.waitFor("the last file", () -> shown(activity).contains("f204.txt"));
        }
    }

    @Test
    public void showDeletedItemsListsThemUntilTurnedOff() throws Exception {
        // Deleted items come from trash/<user>/<folder> under the rule's root.
        Path trash = Files.createDirectories(rule.folder.getRoot().toPath().resolve("trash/ada/Docs"));
        Files.write(trash.resolve("old.txt"), "gone".getBytes());
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            waitForList(activity, List.of("Docs"));
            open(activity, "Docs");
            waitForList(activity, List.of("notes.txt", "report.txt"));
            choose(activity, R.id.actionShowDeleted);
            // The deleted old.txt is merged into the name order, between notes.txt and report.txt.
            waitForList(activity, List.of("notes.txt", "old.txt", "report.txt"));
            assertEquals(activity.getString(R.string.deletedFilesShown), ShadowToast.getTextOfLatestToast());
            choose(activity, R.id.actionShowDeleted);
            waitForList(activity, List.of("notes.txt", "report.txt"));
        } finally {
            // The include-deleted flag is static, so it is reset for later tests.
            NetworkClient.FetchResourcesRequest.includeDeleted = false;
        }
    }
}
