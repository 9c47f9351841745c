/*
 * Checks the collaborators screen of the Docs folder against rule.portal, whose saved sharing
 * state is read back from shares.json in the rule's folder. The helpers open the screen from Docs'
 * item menu, search and add users, and open the collaborator editor for a row. The editor's result
 * is kept in a Runnable, so each test decides when it reaches the screen. Tests then save through
 * the toolbar and compare the visible rows, toasts and stored JSON. They cover invites, permission
 * and expiry changes, removal, the portal's expiry limit, external e-mail invites, search errors
 * and limits, and text contrast.
 */
package com.melterio.collaboration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import testing.DateDialog;
import testing.ItemActions;
import testing.PortalRule;

/** Job 29: collaborators of a folder, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CollaborationTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * This is set on the first openDocs call and reused by later calls in the same test, so a test
     * signs in only once. JUnit builds a new instance for each test, so it starts null every time.
     */
    private ActivityController<FileBrowserActivity> browser;

    @Before
    public void bobHasAnAccount() throws Exception {
        rule.portal.addUser("bob", "pw", "Bob", "Builder", "bob@example.org");
    }

    /** The collaboration screen of Docs, opened from its item menu, with its collaborators loaded. */
    private CollaborationActivity openDocs() {
        if (browser == null) browser = rule.signIn();
        Intent intent = ItemActions.start(browser.get(), "Docs", R.id.menuCollaborate);
        CollaborationActivity screen = Robolectric.buildActivity(CollaborationActivity.class, intent).setup().get();
        // The screen is returned only after sharesLoaded is set, so rows and adapters can be read
        // at once.
        PortalRule.waitFor("the collaborators", () -> screen.sharingFragment.sharesLoaded);
        return screen;
    }

    /** The texts of a collaborator list's rows: name, permission and expiry. */
    private static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Each row becomes "name: permission expiry" plus a newline. With an empty expiry, a
        // read-only row gives "Name: Read only " followed by a newline, with the trailing space
        // kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.collaboratorNameTxt)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.collaboratorPermissionTxt)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.collaboratorExpirationTxt)).getText()).append('\n');
        }
        return sb.toString();
    }

    /** What the stand-in keeps of Docs' sharing: options and shares. */
    private JSONObject stubDocs() throws Exception {
        Path file = rule.folder.getRoot().toPath().resolve("shares.json");
        // The folder's entry is looked up under this exact key. If either the file or the key is
        // missing, an empty shares array is returned, so length checks read 0 instead of failing.
        JSONObject docs = Files.exists(file) ? new JSONObject(Files.readString(file)).optJSONObject("ada /ServicesPortal/webdav/Docs") : null;
        return docs == null ? new JSONObject().put("shares", new JSONArray()) : docs;
    }

    private JSONArray stubShares() throws Exception {
        return stubDocs().getJSONArray("shares");
    }

    private static void search(CollaborationActivity screen, String text) {
        // The add action switches to the invite page, and the text is typed only once that
        // fragment is resumed.
        shadowOf(screen).clickMenuItem(R.id.actionAdd);
        PortalRule.waitFor("the search page", () -> screen.inviteFragment.isResumed());
        ((EditText) screen.findViewById(R.id.searchCollaborators)).setText(text);
    }

    /** Opens the editor of a row and gives it to the test; its result goes back to the screen. */
    private static EditCollaboratorActivity edit(CollaborationActivity screen, int listId, int row, Runnable[] deliver) {
        RecyclerView list = screen.findViewById(listId);
        // The row is waited for by index, so asking for row 0 needs at least one child.
        PortalRule.waitFor("row " + row, () -> list.getChildCount() > row);
        // Clicking the row starts the editor, and its intent is read just after.
        list.getChildAt(row).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        EditCollaboratorActivity editor = Robolectric.buildActivity(EditCollaboratorActivity.class, intent).setup().get();
        // The result is not delivered now. The caller runs this after finishing the editor,
        // because only then are its result code and intent final.
        deliver[0] = () -> {
            shadowOf(screen).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            // The condition is already true, so this call returns at its first check. It is used
            // only for whatever waitFor does before checking.
            PortalRule.waitFor("the result", () -> true);
        };
        return editor;
    }

    private static void choose(Spinner spinner, int label) {
        // This matches the adapter's item ids against the label's string resource id. If no item
        // matches, nothing is selected. If several match, the last one wins.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getAdapter().getItemId(i) == label) spinner.setSelection(i);
        PortalRule.waitFor("the choice", () -> true);
    }

    private static void save(CollaborationActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.actionSave);
        // Saving must finish the screen before the toast is checked, so a save that does not close
        // the screen times out here.
        PortalRule.waitFor("the save", screen::isFinishing);
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
    }

    /** Finds Bob and adds him to the new collaborators. */
    private static void addBob(CollaborationActivity screen) {
        search(screen, "bob");
        RecyclerView results = screen.findViewById(R.id.searchResults);
        // Exactly one result is expected, so the click at index 0 lands on the only match.
        PortalRule.waitFor("Bob among the results", () -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        PortalRule.waitFor("Bob among the new collaborators", () -> screen.sharingFragment.newlyAddedAdapter.getItemCount() == 1);
    }

    private static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls past the end of a month, so for example 10 days after the 25th lands
        // in the next month.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static String iso(Calendar day) {
        // Locale.ROOT keeps the digits ASCII whatever the default locale is, so this matches the
        // stored JSON even when the Arabic locale is set.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
    }

    private void inviteBobReadOnly() {
        CollaborationActivity screen = openDocs();
        addBob(screen);
        Runnable[] back = new Runnable[1];
        EditCollaboratorActivity editor = edit(screen, R.id.newlyAddedRv, 0, back);
        // The permission is picked in the editor, and back must come before back[0] so the result
        // exists when it is delivered.
        choose(editor.findViewById(R.id.permissionSpinner), R.string.accessModeReadOnly);
        editor.onBackPressed();
        back[0].run();
        // The expiry column is empty, which is why a space comes before the newline.
        assertEquals("Bob Builder: Read only \n", rows(screen.findViewById(R.id.newlyAddedRv)));
        // Tapping the sync row is what makes shouldSync true in the stored state checked by the
        // first test.
        screen.findViewById(R.id.syncLayout).performClick();
        save(screen);
    }

    @Test
    public void anInvitedUserWithReadOnlyAccessIsSavedAndListed() throws Exception {
        inviteBobReadOnly();
        JSONArray shares = stubShares();
        // One share is expected: the invitation just saved, with no owner entry in the stored
        // list.
        assertEquals(1, shares.length());
        assertEquals("bob", shares.getJSONObject(0).getJSONObject("invitee").getString("name"));
        assertEquals("ReadOnly", shares.getJSONObject(0).getString("accessMode"));
        assertTrue(stubDocs().getBoolean("shouldSync"));

        CollaborationActivity again = openDocs();
        // the owner's row comes last
        PortalRule.waitFor("the saved collaborator", () -> rows(again.findViewById(R.id.sharedWithRv))
                .equals("Bob Builder: Read only \nAda Lovelace: " + again.getString(R.string.share_owner) + " \n"));
        assertTrue(again.sharingFragment.syncSwitch.isChecked());
    }

    @Test
    public void aCollaboratorsPermissionAndExpiryChangeAndThenHeIsRemoved() throws Exception {
        inviteBobReadOnly();
        // The date is taken once and reused, so the date picked and the stored expiration are
        // compared from the same day.
        Calendar in10 = daysAhead(10);

        CollaborationActivity screen = openDocs();
        Runnable[] back = new Runnable[1];
        EditCollaboratorActivity editor = edit(screen, R.id.sharedWithRv, 0, back);
        choose(editor.findViewById(R.id.permissionSpinner), R.string.accessModeReadWrite);
        // Turning the expiry switch on brings up the date dialog that DateDialog.pick answers.
        editor.findViewById(R.id.expirationSwitch).performClick();
        DateDialog.pick(in10);
        editor.onBackPressed();
        back[0].run();
        save(screen);
        assertEquals("ReadWrite", stubShares().getJSONObject(0).getString("accessMode"));
        assertEquals(iso(in10), stubShares().getJSONObject(0).getString("expiration"));

        screen = openDocs();
        // back is reused, and edit overwrites back[0] with this editor's delivery.
        editor = edit(screen, R.id.sharedWithRv, 0, back);
        editor.findViewById(R.id.removeCollaboratorBtn).performClick();
        // Confirming the dialog finishes the editor, which is why isFinishing holds before the
        // result is passed back.
        PortalRule.click(PortalRule.waitForDialog("are you sure"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        back[0].run();
        save(screen);
        // After the removal is saved, no share is left in the stored state.
        assertEquals(0, stubShares().length());
    }

    @Test
    public void aSharesExpiryStartsAtThePortalsLimitAndALaterOneIsRefused() throws Exception {
        // a device that writes its digits in Arabic script
        Locale.setDefault(new Locale("ar", "EG"));
        // The portal allows at most 5 days, so a new share's expiry starts at today plus 5.
        rule.portal.setMaxValidity("shareMaxValidityDuration", 5);
        CollaborationActivity screen = openDocs();
        addBob(screen);
        assertEquals(iso(daysAhead(5)), screen.sharingFragment.newlyAddedAdapter.shares.getJSONObject(0).getString("expiration"));
        Runnable[] back = new Runnable[1];
        EditCollaboratorActivity editor = edit(screen, R.id.newlyAddedRv, 0, back);
        // Tapping the expiry row opens the date dialog, and 10 days is beyond the 5 day limit.
        editor.findViewById(R.id.expirationLayout).performClick();
        DateDialog.pick(daysAhead(10));
        editor.onBackPressed();
        back[0].run();
        shadowOf(screen).clickMenuItem(R.id.actionSave);
        // The portal's refusal comes back as a toast, and the screen stays open with nothing
        // stored.
        PortalRule.waitFor("the portal's refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Shares may last at most 5 days", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, stubShares().length());
    }

    @Test
    public void anAddressNobodyHasIsInvitedByEmailVerifiedByTextMessageAndInvitedAgain() throws Exception {
        CollaborationActivity screen = openDocs();
        search(screen, "carol&co@else.org");
        // An address that matches no user shows the external invite button instead of results.
        PortalRule.waitFor("the invitation button", () -> screen.findViewById(R.id.externalInviteBtn).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.externalInviteBtn).performClick();
        PortalRule.waitFor("Carol among the new collaborators", () -> screen.sharingFragment.newlyAddedAdapter.getItemCount() == 1);
        Runnable[] back = new Runnable[1];
        EditCollaboratorActivity editor = edit(screen, R.id.newlyAddedRv, 0, back);
        // Choosing text-message verification asks for a phone number in a dialog.
        choose(editor.findViewById(R.id.authSpinner), R.string.verifyBySMS);
        androidx.appcompat.app.AlertDialog phone = PortalRule.waitForDialog("the phone number question");
        ((EditText) phone.findViewById(R.id.enterPhoneNumberTxt)).setText("+1 555 0100");
        PortalRule.click(phone, DialogInterface.BUTTON_POSITIVE);
        // by e-mail after all, then by the number given
        choose(editor.findViewById(R.id.authSpinner), R.string.verifyByEmail);
        choose(editor.findViewById(R.id.authSpinner), R.string.verifyBySMS);
        editor.onBackPressed();
        back[0].run();
        // The name column of the only new row is the address itself.
        assertEquals("carol&co@else.org", rows(screen.findViewById(R.id.newlyAddedRv)).split(":")[0]);
        save(screen);
        JSONObject share = stubShares().getJSONObject(0);
        assertEquals("external", share.getJSONObject("invitee").getString("type"));
        assertEquals("carol&co@else.org", share.getJSONObject("invitee").getString("email"));
        assertEquals("textMessage", share.getString("protectionLevel"));
        assertEquals("+1 555 0100", share.getJSONObject("phoneNumber").getString("phoneNumber"));

        editor = edit(openDocs(), R.id.sharedWithRv, 0, back);
        editor.findViewById(R.id.resendInvite).performClick();
        // Resending is answered with a "Success" toast, and the stored invitationsSent count
        // becomes 2.
        PortalRule.waitFor("the answer", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, stubShares().getJSONObject(0).getInt("invitationsSent"));

        // found again after a group's row, the address is shown as used lately
        Files.writeString(rule.folder.getRoot().toPath().resolve("groups.json"), "{\"Carolers\": {\"uid\": 900}}");
        CollaborationActivity again = openDocs();
        search(again, "carol");
        RecyclerView results = again.findViewById(R.id.searchResults);
        // Opening the group tab first makes the address tab load again when it is reselected.
        again.inviteFragment.searchTabs.getTabAt(1).select();
        PortalRule.waitFor("the group", () -> rows(results).startsWith("Carolers"));
        again.inviteFragment.searchTabs.getTabAt(0).select();
        PortalRule.waitFor("the address", () -> rows(results).startsWith("carol&co@else.org"));
        // On the address row, the permission text view is shown.
        assertTrue(results.getChildAt(0).findViewById(R.id.collaboratorPermissionTxt).isShown());
    }

    @Test
    public void peopleWithoutALastNameShowTheirFirstInitial() throws Exception {
        // The signed-in account's names are replaced, with an empty last name.
        rule.portal.addUser("ada", "secret", "Ada", "", "ada@example.org");
        rule.portal.addUser("cher", "pw", "Cher", "", "cher@example.org");
        CollaborationActivity screen = openDocs();
        search(screen, "cher");
        RecyclerView results = screen.findViewById(R.id.searchResults);
        PortalRule.waitFor("Cher among the results", () -> results.getChildCount() == 1);
        // With no last name, the avatar holds only the first initial, and the editor below shows
        // the same.
        assertEquals("C", ((TextView) results.getChildAt(0).findViewById(R.id.collaboratorAvatar)).getText().toString());
        results.getChildAt(0).performClick();
        PortalRule.waitFor("Cher among the new collaborators", () -> screen.sharingFragment.newlyAddedAdapter.getItemCount() == 1);
        EditCollaboratorActivity editor = edit(screen, R.id.newlyAddedRv, 0, new Runnable[1]);
        assertEquals("C", ((TextView) editor.findViewById(R.id.collaboratorAvatar)).getText().toString());
    }

    @Test
    public void aSearchThatFailsStopsItsProgress() {
        CollaborationActivity screen = openDocs();
        // The portal is stopped after the screen has loaded, so only the search fails.
        rule.portal.stop();
        search(screen, "bob");
        PortalRule.waitFor("the error", () -> ShadowToast.getLatestToast() != null);
        // Once the error toast appears, the progress indicator must be GONE, not left spinning.
        assertEquals(View.GONE, screen.findViewById(R.id.collaborationProgress).getVisibility());
    }

    @Test
    public void theEditorsTextsAndButtonsAreReadableAgainstItsBackground() {
        CollaborationActivity screen = openDocs();
        addBob(screen);
        EditCollaboratorActivity editor = edit(screen, R.id.newlyAddedRv, 0, new Runnable[1]);
        // This assumes the window background is a ColorDrawable; it is used wherever no ancestor
        // has a plain colour.
        int window = ((ColorDrawable) editor.getWindow().getDecorView().getBackground()).getColor();
        // The view tree is walked depth first with a stack, pushing each group's children before
        // the view itself is tested.
        Deque<View> views = new ArrayDeque<>(List.of(editor.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.pop();
            for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) views.push(group.getChildAt(i));
            // the avatar's initials stand on its picture
            if (!(view instanceof TextView text) || !view.isShown() || text.length() == 0 || view.getId() == R.id.collaboratorAvatar) continue;
            int behind = window;
            // This walks up from the text view to the nearest ancestor with a ColorDrawable
            // background and falls back to the window colour.
            for (View v = view; v != null; v = v.getParent() instanceof View parent ? parent : null)
                if (v.getBackground() instanceof ColorDrawable color) { behind = color.getColor(); break; }
            // Every shown, non-empty text must reach a contrast of at least 4.5:1 against that
            // colour.
            assertTrue(text.getText() + " is hard to read", ColorUtils.calculateContrast(text.getCurrentTextColor(), behind) >= 4.5);
        }
    }

    @Test
    public void aSearchWithManyMatchesAsksToNarrowIt() throws Exception {
        // Thirty users match "tester", which is more than the results list shows.
        for (int i = 0; i < 30; i++)
            rule.portal.addUser("tester" + i, "pw", "Tess" + i, "Tester", "tester" + i + "@example.org");
        CollaborationActivity screen = openDocs();
        search(screen, "tester");
        PortalRule.waitFor("the message", () -> screen.findViewById(R.id.searchMsg).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.narrow_your_search), ((TextView) screen.findViewById(R.id.msgLine2)).getText().toString());
        // Only 25 results are kept, and the message asks to narrow the search.
        assertEquals(25, screen.inviteFragment.resultsAdapter.getItemCount());
        assertFalse(screen.isFinishing());
    }
}
