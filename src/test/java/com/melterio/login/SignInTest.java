package com.melterio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.melterio.browser.activities.FileBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import testing.PortalRule;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public PortalRule rule = new PortalRule();

    @Test
    public void signingInFromTheAddressStepOpensTheBrowser() {
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            LoginActivity activity = controller.get();
            rule.enterAddress(activity);
            rule.enterCredentials(activity, "ada", "secret");
            AtomicReference<Intent> started = new AtomicReference<>();
            PortalRule.waitFor("the file browser", () -> {
                started.compareAndSet(null, PortalRule.nextStarted(activity));
                return started.get() != null && FileBrowserActivity.class.getName().equals(started.get().getComponent().getClassName());
            });
            assertNotNull(app.portal.NetworkClient.sessionId);
            assertEquals("Ada", app.util2.ShareUtils.firstName);
        }
    }
}
