/*
 * Checks the first login step. The launch intent the package manager resolves for this app must
 * open LoginActivity on ServerAddressFragment, and its Next button must stay disabled until the
 * address field holds text. Both tests clear FilePrefs' values first, so settings left by another
 * test cannot make a later step open instead.
 */
package com.melterio.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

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
import testing.PortalRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theLauncherOpensTheServerAddressStep() {
        FilePrefs.instance.values.clear();
        // Asking the package manager as a launcher would means the assertNotNull below fails if
        // the manifest declares no launcher entry for the package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup()) {
            // Runs the fragment transactions posted during setup, so the container holds its
            // fragment before it is looked up.
            ShadowLooper.idleMainLooper();
            LoginActivity activity = controller.get();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.loginFragmentContainer) instanceof ServerAddressFragment);
            assertNotNull(activity.findViewById(R.id.serverAddressTxt));
        }
    }

    @Test
    public void theAddressStepOpensWithNextDisabledUntilAnAddressIsTyped() {
        FilePrefs.instance.values.clear();
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            ShadowLooper.idleMainLooper();
            LoginActivity activity = controller.get();
            assertFalse(activity.findViewById(R.id.nextBtn).isEnabled());
            ((EditText) activity.findViewById(R.id.serverAddressTxt)).setText("localhost");
            // setText notifies the field's text watchers at once, so the button's state can be
            // read without idling the looper.
            assertTrue(activity.findViewById(R.id.nextBtn).isEnabled());
        }
    }
}
