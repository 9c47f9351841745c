package com.melterio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import app.prefs.FilePrefs;
import testing.PortalRule;

/** Job 1: the launcher finds the previous generation's data and the upgrade screen moves it over. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    @Test
    public void legacyDataIsMigratedBeforeTheSignIn() throws Exception {
        FilePrefs.instance.values.clear();
        File sec = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sec");
        sec.mkdirs();
        Files.write(new File(sec, "store").toPath(), new byte[]{1, 2, 3});
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("legacyKey", "kept").commit();

        Intent upgrade;
        try (ActivityController<LoginActivity> login = PortalRule.launch()) {
            upgrade = PortalRule.nextStarted(login.get());
            assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
            assertEquals("LEGACY_DATA", upgrade.getStringExtra("_"));
        }
        try (ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup()) {
            UpgradeActivity activity = controller.get();
            PortalRule.waitFor("the upgrade to finish", activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
        assertFalse(sec.exists());
        assertEquals("kept", FilePrefs.instance.getString("legacyKey", null));
        assertFalse(UpgradeActivity.UpgradeStep.LEGACY_DATA.isRequired());
    }
}
