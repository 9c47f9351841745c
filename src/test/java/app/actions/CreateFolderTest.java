/*
 * Drives FileBrowserActivity against the portal PortalRule provides, creating folders through the
 * FAB. Inside Docs the FAB opens a sheet whose createFolder entry leads to the name dialog, while
 * at the drive root it opens the name dialog directly. The dialog checks the name live, and the
 * positive button or the keyboard's Done sends the request. A successful create navigates into the
 * new folder, seen in the action bar title and in a new directory under rule.drive; a refusal
 * shows the portal's text in a toast.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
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

import testing.PortalRule;
import testing.Rows;

/** Job 13: a new folder through the FAB's sheet, and the name check of the name dialog. */
@RunWith(RobolectricTestRunner.class)
public class CreateFolderTest {

    @Rule
    public PortalRule rule = new PortalRule();

    @Test
    public void aFolderMadeFromTheCreateSheetIsOnThePortalAndOpens() {
        // try-with-resources closes the controller so the activity is torn down at the end of each
        // test.
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            Rows.open(activity, "Docs");
            PortalRule.waitFor("the Docs listing", () -> Rows.find(activity, "notes.txt") != null);
            // The FAB can still be animating in; isOrWillBeShown counts that case, and clicking
            // any earlier would not open the sheet.
            PortalRule.waitFor("the FAB", () -> activity.fab.isOrWillBeShown());
            activity.fab.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.createFolder).performClick();
            AlertDialog name = PortalRule.waitForDialog("the name dialog");
            ((EditText) name.findViewById(R.id.alertTxt)).setText("Plans");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            // The title switches only once the portal has answered and the app has moved into the
            // new folder.
            PortalRule.waitFor("the new folder opened", () -> "Plans".equals(activity.getSupportActionBar().getTitle()));
            assertTrue(Files.isDirectory(rule.drive.resolve("Docs/Plans")));
            // Back returns to Docs, which must be listed again and now include Plans.
            activity.onBackPressed();
            PortalRule.waitFor("Plans in the Docs list", () -> Rows.find(activity, "Plans") != null);
        }
    }

    @Test
    public void aBlankOrForbiddenNameIsRefusedBeforeAnythingIsSent() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            // Waiting for Docs confirms the root listing has loaded before the FAB is used.
            PortalRule.waitFor("the FAB", () -> Rows.find(activity, "Docs") != null && activity.fab.isOrWillBeShown());
            activity.fab.performClick();
            AlertDialog name = PortalRule.waitForDialog("the name dialog");
            EditText text = name.findViewById(R.id.alertTxt);
            // The error text sits on the TextInputLayout two parents above the EditText, not on
            // the EditText itself.
            TextInputLayout field = (TextInputLayout) text.getParent().getParent();
            // A colon makes the name illegal: the positive button is disabled and the layout shows
            // illegalName.
            text.setText("a:b");
            assertFalse(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            assertEquals(activity.getString(R.string.illegalName), String.valueOf(field.getError()));
            // The keyboard's Done is gated like the button, so with an invalid name the dialog
            // stays open.
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue(name.isShowing());
            // A name of blanks only counts as empty, so it gives emptyFileName rather than
            // illegalName.
            text.setText("   ");
            assertEquals(activity.getString(R.string.emptyFileName), String.valueOf(field.getError()));
            assertFalse(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            text.setText("Plans");
            assertTrue(name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            // With a valid name, Done alone submits the dialog, without the button.
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
            PortalRule.waitFor("the new cloud folder opened", () -> "Plans".equals(activity.getSupportActionBar().getTitle()));
            assertTrue(Files.isDirectory(rule.drive.resolve("Plans")));
            // The refused name was never sent to the portal.
            assertFalse(Files.exists(rule.drive.resolve("a:b")));
        }
    }

    @Test
    public void aNameThatIsTakenIsReportedWithThePortalsMessage() {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            FileBrowserActivity activity = browser.get();
            PortalRule.waitFor("the FAB", () -> Rows.find(activity, "Docs") != null && activity.fab.isOrWillBeShown());
            activity.fab.performClick();
            AlertDialog name = PortalRule.waitForDialog("the name dialog");
            ((EditText) name.findViewById(R.id.alertTxt)).setText("Docs");
            PortalRule.click(name, DialogInterface.BUTTON_POSITIVE);
            PortalRule.waitFor("the refusal", () -> "An item named Docs exists here".equals(ShadowToast.getTextOfLatestToast()));
            // A failed create leaves the browser at the cloud drive root; it does not navigate.
            assertEquals(activity.getString(R.string.fileBrowserNavigationCloudDrive), activity.getSupportActionBar().getTitle());
        }
    }
}
