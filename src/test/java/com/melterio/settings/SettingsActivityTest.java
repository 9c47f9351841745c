/*
 * Exercises the settings screen from a signed-in app: account details, the user agreement,
 * sign-out against the portal's session file, the theme choice with its persistence and contrast,
 * recreation across theme changes, and log sending. The settings rows have no ids, so clickText
 * walks the view tree and clicks by visible text, and sendLogs reads the shared log file straight
 * from the cache directory. AppCompatDelegate's night mode is static, so @After sets it back to
 * follow-system, or a dark choice would carry into later tests.
 */
package com.melterio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.elevation.ElevationOverlayProvider;
import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import app.log.LogUtil;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;
import testing.PortalRule;
import testing.Rows;

/** Jobs 34 and 37: the settings screen (account, agreement, theme, logs, sign out), the rooted-device check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public PortalRule rule = new PortalRule();

    @After
    public void systemTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the row that shows the text (the settings rows have onClick handlers and no ids). */
    private static void clickText(View view, String text) {
        // Every TextView whose text matches is clicked, so two rows with the same text would both
        // fire; when nothing matches, nothing happens and the test fails later on a missing
        // intent.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static String sendLogs(SettingsActivity settings) throws Exception {
        clickText(settings.getWindow().getDecorView(), "Send logs");
        Intent[] chooser = new Intent[1];
        // The click handler may start the chooser later, so nextStarted is polled and the
        // one-element array keeps the intent the lambda found.
        PortalRule.waitFor("the share chooser", () -> (chooser[0] = PortalRule.nextStarted(settings)) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // the provider's path for cache/shared_files (the host's JVM won't open provider pipes)
        assertEquals("/open_files/appLogs.txt", uri.getPath());
        // The file is read from cache/shared_files directly, the same file the URI path above
        // names.
        return new String(Files.readAllBytes(settings.getCacheDir().toPath().resolve("shared_files/appLogs.txt")));
    }

    @Test
    public void settingsFromTheDrawerShowTheAccountAndSigningOutEndsTheSession() throws Exception {
        FileBrowserActivity browser = rule.signIn().get();
        // this host has none of the paths a rooted device has: no warning, and the check stays armed
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        // Passes when there is no dialog, when it is not showing, or when its message does not
        // mention "rooted".
        assertFalse(latest != null && latest.isShowing() && latest.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) latest.findViewById(android.R.id.message)).getText().toString().contains("rooted"));
        // After sign-in this key must still be absent from FilePrefs.
        assertFalse(FilePrefs.instance.contains("__________________________--"));
        browser.findViewById(R.id.fileBrowserNavigationSetting).performClick();
        Intent[] opened = new Intent[1];
        PortalRule.waitFor("the settings", () -> (opened[0] = PortalRule.nextStarted(browser)) != null);
        assertEquals(SettingsActivity.class.getName(), opened[0].getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened[0]).setup().get();
        assertEquals("Ada Lovelace", text(settings, R.id.settingsUserName));
        assertEquals("ada@example.org", text(settings, R.id.settingsEmail));
        assertEquals(rule.address(), text(settings, R.id.settingsServerAddress));
        // The first argument puts the actual text into the failure message; only the total after
        // "of" is fixed.
        assertTrue(text(settings, R.id.settingsStorageInfo), text(settings, R.id.settingsStorageInfo).endsWith(" of 10.0 GB used"));
        // No passcode has been set, so its mode reads Off.
        assertEquals("Off", text(settings, R.id.settingsSecurityPasscodeMode));

        clickText(settings.getWindow().getDecorView(), "User agreement");
        Intent agreement = PortalRule.nextStarted(settings);
        UserAgreementActivity eula = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        // The agreement is loaded with loadDataWithBaseURL, so the shadow's last data must hold
        // its title.
        assertTrue(shadowOf(eula.webView).getLastLoadDataWithBaseURL().data.contains("User Agreement"));

        // The current session id must appear in the portal's sessions.json before sign-out, so its
        // removal afterward means the portal ended it.
        String session = NetworkClient.sessionId;
        assertTrue(sessions().contains(session));
        settings.findViewById(R.id.signOutBtn).performClick();
        // In this dialog the neutral button is the one that signs out.
        PortalRule.click(PortalRule.waitForDialog("the sign-out question"), DialogInterface.BUTTON_NEUTRAL);
        PortalRule.waitFor("the portal to end the session", () -> !sessions().contains(session));
        // Sign-out must remove both of these keys from FilePrefs.
        assertFalse(FilePrefs.instance.contains("---___"));
        assertFalse(FilePrefs.instance.contains("----__"));
        Intent back = PortalRule.nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so back cannot return to the signed-in
        // screens.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // the portal's address is kept: the wizard opens on the credentials of that portal
        PortalRule.waitFor("the wizard", () -> login.findViewById(R.id.usernameTxt) != null);
        assertEquals(rule.address(), NetworkClient.host);
    }

    private String sessions() {
        try {
            // sessions.json is written by the portal in the root of the rule's temporary folder.
            return new String(Files.readAllBytes(rule.folder.getRoot().toPath().resolve("sessions.json")));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void aThemeChangeIsAppliedAndKeptForTheNextStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // @After guarantees each test starts on follow-system, so that radio is checked.
        assertTrue(((RadioButton) settings.findViewById(R.id.themeSystemRadio)).isChecked());
        settings.findViewById(R.id.themeDarkRadio).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        SettingsActivity dark = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An activity built after the change starts with the night bit of uiMode set.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, dark.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

        // Only the in-memory mode is reset; restartApp must bring back dark from the saved choice
        // for the checks that follow to pass.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        PortalRule.restartApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.themeDarkRadio)).isChecked());
    }

    @Test
    public void inTheDarkThemeTheChosenTabAndADialogsButtonsReadAgainstWhatIsBehindThem() {
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.themeDarkRadio).performClick();
        FileBrowserActivity browser = rule.signIn().get();
        BottomNavigationView tabs = browser.bottomNavigation;
        // In the dark theme the bar's color is the surface color with the elevation overlay
        // composited at the bar's elevation, which is what the icons are drawn on.
        int bar = new ElevationOverlayProvider(tabs.getContext()).compositeOverlayWithThemeSurfaceColorIfNeeded(tabs.getElevation());
        int[] checked = {android.R.attr.state_checked};
        // 4.5:1 is the WCAG AA contrast minimum for normal text, checked here for the checked
        // tab's icon and label colors.
        assertTrue(ColorUtils.calculateContrast(tabs.getItemIconTintList().getColorForState(checked, 0), bar) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(tabs.getItemTextColor().getColorForState(checked, 0), bar) >= 4.5);
        PortalRule.waitFor("the FAB", () -> Rows.find(browser, "Docs") != null && browser.fab.isOrWillBeShown());
        browser.fab.performClick();
        AlertDialog name = PortalRule.waitForDialog("the name dialog");
        // the dialog's window background is tinted with its theme's colorBackground
        TypedValue behind = new TypedValue();
        // resolveAttribute with resolveRefs true follows references, so behind.data holds the
        // final color value.
        name.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, behind, true);
        for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE})
            assertTrue(name.getButton(which).getText() + " is hard to read",
                    ColorUtils.calculateContrast(name.getButton(which).getCurrentTextColor(), behind.data) >= 4.5);
    }

    @Test
    public void darkThenLightOnTheSettingsScreenKeepsTheFileBrowserAndItsListing() {
        ActivityController<FileBrowserActivity> browser = rule.signIn();
        PortalRule.waitFor("the listing", () -> Rows.find(browser.get(), "Docs") != null);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // each tap recreates the open screens in the new mode, the settings with them
        for (int radio : new int[] {R.id.themeDarkRadio, R.id.themeLightRadio}) {
            settings.get().findViewById(radio).performClick();
            // Idling the main looper runs the recreations each tap posts before the next tap.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The browser must survive both mode changes and show its listing again.
        assertFalse(browser.get().isDestroyed());
        PortalRule.waitFor("the listing again", () -> Rows.find(browser.get(), "Docs") != null);
    }

    @Test
    public void sendLogsOffersAFileWithTheLogLinesEachTime() throws Exception {
        LogUtil.log("SettingsActivityTest", "first line to send");
        // The log is written later than LogUtil.log returns, so the test waits for the line before
        // sending.
        PortalRule.waitFor("the line in the log", () -> PortalRule.appLog().contains("first line to send"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String sent = sendLogs(settings);
        // In the sent file each line appears as the tag, a comma and a space, then the message.
        assertTrue(sent, sent.contains("SettingsActivityTest, first line to send"));

        LogUtil.log("SettingsActivityTest", "second line to send");
        PortalRule.waitFor("the line in the log", () -> PortalRule.appLog().contains("second line to send"));
        String again = sendLogs(settings);
        // The second send holds both lines, so the file is rebuilt from the whole log each time
        // rather than reused from the first send.
        assertTrue(again, again.contains("first line to send") && again.contains("second line to send"));
    }

    @Test
    public void sendLogsAfterASignOutOffersTheLinesWrittenSince() throws Exception {
        rule.signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.signOutBtn).performClick();
        PortalRule.click(PortalRule.waitForDialog("the sign-out question"), DialogInterface.BUTTON_NEUTRAL);
        // Sign-out must start LoginActivity before the next line is logged.
        assertEquals(LoginActivity.class.getName(), PortalRule.nextStarted(settings).getComponent().getClassName());
        LogUtil.log("SettingsActivityTest", "a line after the sign-out");
        PortalRule.waitFor("the line in the log", () -> PortalRule.appLog().contains("a line after the sign-out"));
        String sent = sendLogs(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        // Lines written after a sign-out must still reach the file a fresh settings screen sends.
        assertTrue(sent, sent.contains("SettingsActivityTest, a line after the sign-out"));
    }
}
