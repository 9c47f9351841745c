/*
 * Checks that the Details item of a file's menu opens FileDetailsActivity and what it shows for
 * Docs/notes.txt. One test uses the default account and the other replaces that account with empty
 * names. Each test reads the started intent from the browser and builds the details screen from it
 * in a nested controller.
 */
package com.melterio.details;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.ItemActions;
import testing.PortalRule;
import testing.Rows;

/** Job 26: the item menu's Details shows the file's parent, size and last action. */
@RunWith(RobolectricTestRunner.class)
public class FileDetailsActivityTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * This reads a TextView's text as a plain String, so each assertion compares exact strings.
     */
    private static String text(FileDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowParentSizeAndLastAction() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            Rows.open(activity, "Docs");
            // Docs has to be open before notes.txt's item menu can be reached.
            Intent started = ItemActions.start(activity, "notes.txt", R.id.menuDetails);
            assertEquals(FileDetailsActivity.class.getName(), started.getComponent().getClassName());
            try (ActivityController<FileDetailsActivity> shown = Robolectric.buildActivity(FileDetailsActivity.class, started).setup()) {
                FileDetailsActivity details = shown.get();
                assertEquals("notes.txt", text(details, R.id.headerInfo));
                assertEquals("Docs", text(details, R.id.parentFolder));
                assertEquals("11.0 bytes", text(details, R.id.fileSize));
                assertEquals("Modified by", text(details, R.id.lastAction));
                assertEquals("Ada Lovelace", text(details, R.id.lastActionUser));
                // With both a first and a last name, the avatar shows two initials.
                assertEquals("AL", text(details, R.id.lastActionAvatar));
                assertEquals(View.VISIBLE, details.findViewById(R.id.lastActionDetails).getVisibility());
            }
        }
    }

    @Test
    public void aLastActionByAUserWithoutANameShowsNoInitials() throws Exception {
        // Re-adding the signed-in account with empty first and last names changes the name the
        // last action is credited to.
        rule.portal.addUser("ada", "secret", "", "", "ada@example.org");
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            Intent started = ItemActions.start(browser.get(), "notes.txt", R.id.menuDetails);
            try (ActivityController<FileDetailsActivity> shown = Robolectric.buildActivity(FileDetailsActivity.class, started).setup()) {
                assertEquals("Modified by", text(shown.get(), R.id.lastAction));
                // Without any name, the avatar text is empty, while the action label stays the
                // same.
                assertEquals("", text(shown.get(), R.id.lastActionAvatar));
            }
        }
    }
}
