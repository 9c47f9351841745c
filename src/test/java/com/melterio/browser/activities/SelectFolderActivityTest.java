/*
 * Checks the folder picker that the browser's Move action on Docs/notes.txt opens, using
 * PortalRule's signed-in browser and its drive folder as the portal's contents. Each test takes
 * the intent the browser started and builds the picker from it with a second Robolectric
 * controller, so the picker receives exactly what the move action sent. Listings and button states
 * are polled through PortalRule.waitFor. Both controllers are closed when each try block ends.
 */
package com.melterio.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melterio.networks.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

import testing.ItemActions;
import testing.PortalRule;
import testing.Rows;

/** Job 21's folder picker: where the items may go, and a new folder made in it (job 13). */
@RunWith(RobolectricTestRunner.class)
public class SelectFolderActivityTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /** The picker the item menu's Move of Docs/notes.txt starts. */
    private ActivityController<SelectFolderActivity> moveNotes(FileBrowserActivity activity) {
        // The order matters here. Docs must be open before notes.txt's item menu can be found, and
        // the Move click must come before nextStarted reads the intent it produced.
        Rows.open(activity, "Docs");
        ItemActions.menu(activity, "notes.txt").findViewById(R.id.menuMove).performClick();
        Intent request = PortalRule.nextStarted(activity);
        return Robolectric.buildActivity(SelectFolderActivity.class, request).setup();
    }

    @Test
    public void aFileCannotGoToTheRootNorBackIntoItsOwnFolder() throws Exception {
        // This is created on disk before sign-in, so the root listing has a folder the file may go
        // to.
        Files.createDirectories(rule.drive.resolve("Archive"));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn();
             ActivityController<SelectFolderActivity> started = moveNotes(browser.get())) {
            SelectFolderActivity picker = started.get();
            // Waiting for the Archive row first means the disabled button is checked only after
            // the root listing has arrived.
            PortalRule.waitFor("the root", () -> Rows.find(picker, "Archive") != null);
            assertFalse(picker.executeButton.isEnabled());
            assertEquals(picker.getString(R.string.move), picker.executeButton.getText().toString());
            Rows.open(picker, "Docs");
            PortalRule.waitFor("Docs listed", () -> Rows.find(picker, "notes.txt") != null);
            // Docs is the folder notes.txt already sits in, so choosing it keeps the button
            // disabled.
            assertFalse(picker.executeButton.isEnabled());
            picker.onBackPressed();
            Rows.open(picker, "Archive");
            // This is polled, not asserted, because the button becomes enabled only after
            // Archive's listing loads.
            PortalRule.waitFor("Archive allowed", () -> picker.executeButton.isEnabled());
        }
    }

    @Test
    public void aFolderMadeInThePickerIsOnThePortalAndCanBeChosen() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn();
             ActivityController<SelectFolderActivity> started = moveNotes(browser.get())) {
            SelectFolderActivity picker = started.get();
            Rows.open(picker, "Docs");
            Toolbar toolbar = picker.findViewById(R.id.toolBar);
            // All three conditions are needed: the menu item must exist, be visible, and Docs' own
            // listing must have loaded before the item is selected.
            PortalRule.waitFor("the new-folder item", () -> toolbar.getMenu().findItem(R.id.createFolder) != null
                    && toolbar.getMenu().findItem(R.id.createFolder).isVisible() && Rows.find(picker, "notes.txt") != null);
            picker.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.createFolder));
            AlertDialog name = PortalRule.waitForDialog("the name dialog");
            ((EditText) name.findViewById(R.id.alertTxt)).setText("Inbox");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            // The title shows the picker moved into the new folder, and the enabled button shows
            // that folder is accepted as the target.
            PortalRule.waitFor("Inbox opened", () -> "Inbox".equals(picker.getSupportActionBar().getTitle()) && picker.executeButton.isEnabled());
            assertTrue(Files.isDirectory(rule.drive.resolve("Docs/Inbox")));
        }
    }
}
