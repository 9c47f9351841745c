package com.melterio.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.melterio.networks.android.R;

import app.login.flow.ServerAddressFragment;
import app.prefs.FilePrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theLauncherOpensTheServerAddressStep() {
        FilePrefs.instance.values.clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup()) {
            ShadowLooper.idleMainLooper();
            LoginActivity activity = controller.get();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.loginFragmentContainer) instanceof ServerAddressFragment);
            assertNotNull(activity.findViewById(R.id.serverAddressTxt));
        }
    }
}
