/*
 * Drives the public-link screens of a signed-in folder through Robolectric and checks each step
 * against links.json, which the rule's portal keeps in its temporary folder. createLink is the
 * shared path: the folder's item menu opens the link list, the list starts the editor of a new
 * link, saving it makes the portal write the link, and the editor of the saved link is returned.
 * The tests then change access, send the link through an app picker, check expiry under a portal
 * limit, reopen the list and delete. Portal writes land later than the clicks, so each check polls
 * with PortalRule.waitFor. The @After step resets the static ShareUtils.invitationMaxValidity so a
 * limit from one test does not leak into the next.
 */
package com.melterio.publicLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import app.util.ShareUtils;
import testing.DateDialog;
import testing.ItemActions;
import testing.PortalRule;

/** Job 30: public links of a folder, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublicLinksTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /** The stand-in's links, by id. */
    private JSONObject stubLinks() throws Exception {
        // The file sits at the root of the rule's temporary folder; when it is absent, an empty
        // object is returned so length() gives 0 instead of throwing.
        java.nio.file.Path file = rule.folder.getRoot().toPath().resolve("links.json");
        return Files.exists(file) ? new JSONObject(Files.readString(file)) : new JSONObject();
    }

    private JSONObject onlyLink() throws Exception {
        JSONObject links = stubLinks();
        // With exactly one entry the first key is that link; with zero or two entries the test
        // stops here instead of reading the wrong link.
        assertEquals(1, links.length());
        Iterator<String> ids = links.keys();
        return links.getJSONObject(ids.next());
    }

    /** The folder has no link yet: its item menu brings up the editor of a new one, which saves it and
     * opens the editor of the link made. */
    private EditPublicLinkActivity createLink(ActivityController<FileBrowserActivity> browser, String folder) throws Exception {
        Intent intent = ItemActions.start(browser.get(), folder, R.id.menuPublicLinks);
        PublicLinksActivity list = Robolectric.buildActivity(PublicLinksActivity.class, intent).setup().get();
        // With no link yet, the list itself starts the new-link editor, so the test takes that
        // intent from the shadow without tapping anything.
        Intent first = shadowOf(list).getNextStartedActivity();
        EditPublicLinkActivity creator = Robolectric.buildActivity(EditPublicLinkActivity.class, first).setup().get();
        assertTrue(creator.isNewLink);
        shadowOf(creator).clickMenuItem(R.id.saveNewLink);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; polling is needed
        // because the creator starts the saved link's editor only after the portal answers.
        PortalRule.waitFor("the editor of the new link", () -> (next[0] = shadowOf(creator).getNextStartedActivity()) != null);
        // A new link is saved read-write; the first test depends on this to see a change to
        // read-only.
        assertEquals("ReadWrite", onlyLink().getString("accessMode"));

        return Robolectric.buildActivity(EditPublicLinkActivity.class, next[0]).setup().get();
    }

    @Test
    public void aLinksAccessIsSavedAtOnceAndTheLinkIsSentWithThePickedApp() throws Exception {
        EditPublicLinkActivity editor = createLink(rule.signIn(), "Docs");
        Spinner access = editor.findViewById(R.id.permissionSpinner);
        // The position is found by adapter item id, which here is a string resource id, so the
        // order of the choices does not matter.
        for (int i = 0; i < access.getCount(); i++)
            if (access.getAdapter().getItemId(i) == R.string.accessModeReadOnly) access.setSelection(i);
        // onlyLink throws while the file is missing or holds a different count, so the catch
        // returns false and the poll tries again.
        PortalRule.waitFor("read-only access at the portal", () -> {
            try {
                return onlyLink().getString("accessMode").equals("ReadOnly");
            } catch (Exception e) {
                return false;
            }
        });

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "ActivityPicker";
        // Without a resolver for ACTION_PICK_ACTIVITY, Robolectric's package manager would not
        // resolve the picker the editor starts.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK_ACTIVITY), picker);
        ((ViewGroup) editor.findViewById(R.id.editButtons)).getChildAt(0).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        // filterEquals compares action, type, data, class and categories but not extras, so this
        // checks only that the picker wraps a text/plain ACTION_SEND.
        assertTrue(send.filterEquals(pick.getParcelableExtra(Intent.EXTRA_INTENT)));
        // Answers the picker as if an app had been chosen; the editor must carry this component's
        // package into the intent it sends.
        shadowOf(editor).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setComponent(new ComponentName("org.example.mail", "org.example.mail.Compose")));
        PortalRule.waitFor("the result", () -> true);
        Intent sent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.mail", sent.getPackage());
        // The text sent must be the URL the portal stored, not one built by the app.
        assertEquals(onlyLink().getString("publicLink"), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(editor.getString(R.string.publicLinkEmailSubject, editor.getString(R.string.app_name)), sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @After
    public void noLimit() {
        // invitationMaxValidity is static, so without this reset the limit applied in one test
        // would still hold in the tests that run after it.
        ShareUtils.invitationMaxValidity = 0;
    }

    @Test
    public void withThePortalsLimitANewLinkExpiresAndMustKeepExpiring() throws Exception {
        // Puts a limit of 7 on the portal's invitationMaxValidityDuration before the link is made.
        rule.portal.setMaxValidity("invitationMaxValidityDuration", 7);
        EditPublicLinkActivity editor = createLink(rule.signIn(), "Docs");
        // Under the limit, creating the link already saves an expiry, and it reads as today's date
        // in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date()), onlyLink().getString("expiration"));
        assertTrue(((Switch) editor.findViewById(R.id.expirationSwitch)).isChecked());
        // The switch is checked but disabled, so expiry cannot be turned off while the limit
        // holds.
        assertFalse(editor.findViewById(R.id.expirationSwitch).isEnabled());
    }

    @Test
    public void aLinkIsCreatedListedGivenAnExpiryAndDeleted() throws Exception {
        // The folder is created on the drive before sign-in so the first listing includes it; its
        // name holds an ampersand.
        Files.createDirectories(rule.drive.resolve("R&D"));
        ActivityController<FileBrowserActivity> browser = rule.signIn();
        EditPublicLinkActivity editor = createLink(browser, "R&D");
        // linkSettings.publicLinkUrl must hold the URL the portal returned on save.
        assertEquals(onlyLink().getString("publicLink"), editor.linkSettings.publicLinkUrl);
        // The target date is ten days from now, set through the date dialog below.
        Calendar in10 = Calendar.getInstance();
        in10.add(Calendar.DAY_OF_MONTH, 10);
        // Turning the switch on saves some expiry at once; this wait checks only that the key
        // exists, before a date is picked.
        editor.findViewById(R.id.expirationSwitch).performClick();
        PortalRule.waitFor("the expiry to be on", () -> {
            try {
                return onlyLink().has("expiration");
            } catch (Exception e) {
                return false;
            }
        });
        editor.findViewById(R.id.expirationLayout).performClick();
        DateDialog.pick(in10);
        // The portal stores the date as yyyy-MM-dd, so the expected value is formatted the same
        // way.
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(in10.getTime());
        PortalRule.waitFor("the new expiry", () -> {
            try {
                // optString returns a default while the key is missing rather than throwing, so
                // the poll simply retries.
                return expiry.equals(onlyLink().optString("expiration"));
            } catch (Exception e) {
                return false;
            }
        });

        // the list, opened again, shows the link with its expiry
        PublicLinksActivity again = Robolectric.buildActivity(PublicLinksActivity.class,
                ItemActions.start(browser.get(), "R&D", R.id.menuPublicLinks)).setup().get();
        // A new list activity, built from a fresh menu intent, loads the links from the portal
        // rather than reusing the editor's state.
        RecyclerView rows = again.findViewById(R.id.publicLinkList);
        PortalRule.waitFor("the link in the list", () -> rows.getChildCount() == 1);
        // The row shows the date as d MMM yyyy inside the publicLinkExpiresOn text.
        String expires = again.getString(R.string.publicLinkExpiresOn, new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(in10.getTime()));
        assertEquals(expires, ((TextView) rows.getChildAt(0).findViewById(R.id.linkExpirationTxt)).getText().toString());
        // Access is still read-write because this test never changed it.
        assertEquals(again.getString(R.string.permissionReadWrite), ((TextView) rows.getChildAt(0).findViewById(R.id.linkPermissionTxt)).getText().toString());

        ((ViewGroup) editor.findViewById(R.id.editButtons)).getChildAt(1).performClick();
        // The second child of editButtons asks to delete; the positive button of the question
        // confirms it.
        PortalRule.click(PortalRule.waitForDialog("delete the link?"), DialogInterface.BUTTON_POSITIVE);
        PortalRule.waitFor("the editor to close", editor::isFinishing);
        // Once the editor is closing, the portal's file must hold no links at all.
        assertEquals(0, stubLinks().length());
    }
}
