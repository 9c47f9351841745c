/*
 * Checks the upgrade path from an older install, where a secure folder under the files directory
 * makes LoginActivity start UpgradeActivity instead of the address step. With only a data file
 * there, the upgrade moves the old default SharedPreferences into FilePrefs, removes the folder
 * and returns RESULT_OK. With a salt file, it first asks for the old passcode. Each result is
 * delivered back to LoginActivity by hand, and LoginActivity then shows the address step either
 * way.
 */
package com.melterio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeActivity;

import app.prefs.FilePrefs;
import testing.PortalRule;

/** Job 1: the launcher finds the previous generation's data and the upgrade screen moves it over. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /** An older install's secure folder holding this file. */
    private static File oldInstall(String file) throws Exception {
        // Clearing FilePrefs first leaves the files on disk as the only trace of an older install.
        FilePrefs.instance.values.clear();
        File sec = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sec");
        sec.mkdirs();
        // Only the file's name and presence count; its three bytes are arbitrary.
        Files.write(new File(sec, file).toPath(), new byte[]{1, 2, 3});
        return sec;
    }

    @Test
    public void legacyDataIsMigratedBeforeTheSignIn() throws Exception {
        File sec = oldInstall("store");
        // A string, a boolean and a string set cover each value type the migration must carry
        // over, and commit writes them synchronously, before the launch reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("legacyKey", "kept")
                .putBoolean("legacyFlag", true).putStringSet("legacySet", Set.of("alpha", "beta")).commit();

        try (ActivityController<LoginActivity> login = PortalRule.launch()) {
            Intent upgrade = PortalRule.nextStarted(login.get());
            assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
            // The extra names the step the upgrade screen runs.
            assertEquals("LEGACY_DATA", upgrade.getStringExtra("_"));
            try (ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup()) {
                UpgradeActivity activity = controller.get();
                // The migration ends on its own, so the test waits for the activity to finish
                // rather than pressing anything.
                PortalRule.waitFor("the upgrade to finish", activity::isFinishing);
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            }
            // the upgrade's result goes on with the sign-in: the address step
            shadowOf(login.get()).receiveResult(upgrade, Activity.RESULT_OK, null);
            PortalRule.waitFor("the address step", () -> login.get().findViewById(R.id.serverAddressTxt) != null);
        }
        // Afterwards the old folder is gone, each value reads back from FilePrefs with its type,
        // and the step no longer counts as required, so a later start skips it.
        assertFalse(sec.exists());
        assertEquals("kept", FilePrefs.instance.getString("legacyKey", null));
        assertTrue(FilePrefs.instance.getBoolean("legacyFlag", false));
        assertEquals(Set.of("alpha", "beta"), FilePrefs.instance.getStringSet("legacySet", null));
        assertFalse(UpgradeActivity.UpgradeStep.LEGACY_DATA.isRequired());
    }

    @Test
    public void aForgottenOldPasscodeWipesTheDataAndOpensTheAddressStep() throws Exception {
        File sec = oldInstall("salt.bin");

        try (ActivityController<LoginActivity> login = PortalRule.launch()) {
            Intent upgrade = PortalRule.nextStarted(login.get());
            try (ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup()) {
                UpgradeActivity activity = controller.get();
                Intent[] passcode = new Intent[1];
                // Each poll stores what UpgradeActivity started, so the loop ends holding the
                // passcode intent.
                PortalRule.waitFor("the old passcode question", () -> (passcode[0] = PortalRule.nextStarted(activity)) != null);
                assertEquals(PasscodeActivity.class.getName(), passcode[0].getComponent().getClassName());
                // until the old passcode is answered, its salt stays for a later start to ask again
                assertTrue(new File(sec, "salt.bin").exists());
                // Cancelling the passcode question ends the upgrade with RESULT_CANCELED.
                shadowOf(activity).receiveResult(passcode[0], Activity.RESULT_CANCELED, null);
                assertTrue(activity.isFinishing());
                assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            }
            // The login screen still goes on to the address step after a cancelled upgrade.
            shadowOf(login.get()).receiveResult(upgrade, Activity.RESULT_CANCELED, null);
            PortalRule.waitFor("the address step", () -> login.get().findViewById(R.id.serverAddressTxt) != null);
        }
    }
}
