/*
 * Drives sign-in through LoginActivity against PortalRule's portal and checks what each path
 * leaves behind. A password sign-in leaves a session id, a first name and stored prefs; a wrong
 * password leaves a toast; an expired session gets a new one. A certificate key accepted once must
 * be pinned again on the next application start, and an SSO round trip through SsoLoginActivity
 * has its result handed back to LoginActivity by hand. Most steps poll through PortalRule.waitFor
 * rather than assume a result is ready.
 */
package com.melterio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.core.graphics.ColorUtils;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import app.portal.NetworkClient;
import app.prefs.FilePrefs;
import app.security.PinningConfig;
import app.util.ShareUtils;
import testing.PortalRule;

/** Jobs 2 to 4: connecting to a portal and signing in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * Polls the activities LoginActivity starts until one names FileBrowserActivity. Intents with
     * no component are skipped, and the last one with a component is kept between polls, so the
     * wait ends once the browser's intent has been seen.
     */
    private static void waitForBrowser(Activity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        PortalRule.waitFor("the file browser", () -> {
            Intent next = PortalRule.nextStarted(activity);
            if (next != null && next.getComponent() != null) started.set(next);
            return started.get() != null && FileBrowserActivity.class.getName().equals(started.get().getComponent().getClassName());
        });
    }

    @Test
    public void signingInFromTheAddressStepOpensTheBrowser() {
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            LoginActivity activity = controller.get();
            rule.enterAddress(activity);
            rule.enterCredentials(activity, "ada", "secret");
            waitForBrowser(activity);
            assertNotNull(NetworkClient.sessionId);
            // The typed user name is "ada" but the first name is "Ada", so the name comes from the
            // portal's answer rather than from the field.
            assertEquals("Ada", ShareUtils.firstName);
            // the device credentials are kept for the next start
            assertNotNull(FilePrefs.instance.getString("---___", null));
            assertEquals(rule.address(), FilePrefs.instance.getString("-----_", null));
        }
    }

    @Test
    public void theCredentialsStepsBackButtonReadsOnThePrimaryBackground() {
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            LoginActivity activity = controller.get();
            rule.enterAddress(activity);
            // The root view's background is cast to ColorDrawable, so this throws if the theme
            // gives the window anything other than a plain colour.
            int behind = ((ColorDrawable) activity.findViewById(android.R.id.content).getRootView().getBackground()).getColor();
            assertTrue(activity.prevButton.isEnabled());
            // 4.5:1 is the WCAG minimum contrast ratio for normal-size text.
            assertTrue(ColorUtils.calculateContrast(activity.prevButton.getCurrentTextColor(), behind) >= 4.5);
        }
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            LoginActivity activity = controller.get();
            rule.enterAddress(activity);
            rule.enterCredentials(activity, "ada", "wrong");
            // The toast is polled for because it appears only once the portal has answered.
            PortalRule.waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);
            String shown = ShadowToast.getTextOfLatestToast();
            assertTrue(shown, shown.toLowerCase().contains("password"));
            // No started activity shows the wrong password did not lead to the browser.
            assertEquals(null, PortalRule.nextStarted(activity));
        }
    }

    @Test
    public void anExpiredSessionSignsInAgainAndResends() throws Exception {
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            rule.enterAddress(controller.get());
            rule.enterCredentials(controller.get(), "ada", "secret");
            waitForBrowser(controller.get());
        }
        // The first session comes from a normal sign-in whose activity is already closed, so the
        // renewal below runs with no login screen open.
        String before = NetworkClient.sessionId;
        rule.portal.expireSessions();
        NetworkClient.ApiResponse info = NetworkClient.fetchSessionInfo();
        assertEquals(200, info.statusCode);
        // A 200 together with a different session id shows that fetchSessionInfo signed in again
        // and repeated the request.
        assertNotEquals(before, NetworkClient.sessionId);
    }

    @Test
    public void anAcceptedCertificateIsTrustedOnTheNextStart() throws Exception {
        // Before anything is accepted, a plain HttpsURLConnection to the portal must fail the TLS
        // handshake with an SSLException.
        URL url = new URL("https://" + rule.address() + "/ServicesPortal/public/publicInfo?format=jsonext");
        SSLException refused = null;
        try {
            ((HttpsURLConnection) url.openConnection()).getResponseCode();
        } catch (SSLException e) {
            refused = e;
        }
        // the refusal names the server's key, which accepting it pins
        assertNotNull("the self-signed certificate is refused before it is accepted", refused);
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            rule.enterAddress(controller.get());
        }
        // Going through the address step stored the server's key under this pref.
        String key = FilePrefs.instance.getString("_________________________---", null);
        assertNotNull(key);
        // Clearing the static error and calling the application's onCreate again acts as the next
        // start, which must load the stored key into PinningConfig.
        PinningConfig.certificateError = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(key, PinningConfig.pinnedKey);
        // The same URL that failed above now answers 200 through the default connection.
        assertEquals(200, ((HttpsURLConnection) url.openConnection()).getResponseCode());
    }

    @Test
    public void ssoEndsWithTheActivationCodeAndASignedInApp() throws Exception {
        // With web SSO on, the address step leads to SsoLoginActivity instead of the credentials
        // form.
        rule.portal.setWebSso(true);
        try (ActivityController<LoginActivity> controller = PortalRule.launch()) {
            LoginActivity activity = controller.get();
            ((android.widget.EditText) activity.findViewById(R.id.serverAddressTxt)).setText(rule.address());
            activity.findViewById(R.id.nextBtn).performClick();
            // The certificate is accepted with the dialog's positive button before the SSO screen
            // can start.
            PortalRule.click(PortalRule.waitForDialog("the certificate question"), android.content.DialogInterface.BUTTON_POSITIVE);
            AtomicReference<Intent> sso = new AtomicReference<>();
            PortalRule.waitFor("the SSO screen", () -> {
                Intent next = PortalRule.nextStarted(activity);
                if (next != null) sso.set(next);
                return sso.get() != null;
            });
            assertEquals(SsoLoginActivity.class.getName(), sso.get().getComponent().getClassName());

            // SsoLoginActivity is built from that exact intent, since Robolectric only records
            // starts and does not run the started activity.
            try (ActivityController<SsoLoginActivity> ssoController = Robolectric.buildActivity(SsoLoginActivity.class, sso.get()).setup()) {
                SsoLoginActivity page = ssoController.get();
                WebView web = page.findViewById(R.id.webView);
                String loaded = shadowOf(web).getLastLoadedUrl();
                // away to another app for a code and back: the page and its progress stay
                ssoController.pause().stop().restart().start().resume();
                assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
                // a page's icon that fails to load is no error of the sign-in
                int shown = ShadowDialog.getShownDialogs().size();
                // A proxy stands for a request for the page's favicon. getUrl gives that address
                // and every other method answers false, so the request reads as one not made for
                // the main frame.
                WebResourceRequest icon = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                        (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(loaded + "/favicon.ico") : false);
                shadowOf(web).getWebViewClient().onReceivedHttpError(web, icon, new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
                assertEquals(shown, ShadowDialog.getShownDialogs().size());
                // what the person does on the portal's page: sign in, which redirects to the app's scheme
                HttpURLConnection form = (HttpURLConnection) new URL(loaded).openConnection();
                // Redirects are turned off so the Location header carrying the app's scheme can be
                // read instead of followed.
                form.setInstanceFollowRedirects(false);
                form.setDoOutput(true);
                try (OutputStream out = form.getOutputStream()) {
                    // randomScheme is the scheme the activity listens for, and the portal
                    // redirects to it after these credentials.
                    out.write(("scheme=" + page.randomScheme + "&username=ada&password=secret").getBytes());
                }
                String redirect = form.getHeaderField("Location");
                assertTrue(redirect, redirect.startsWith(page.randomScheme + "://"));
                // The WebView client must take the scheme URL itself, returning true, and then
                // finish the activity with its result.
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
                assertTrue(page.isFinishing());
                // The result is handed to LoginActivity by hand, because Robolectric does not
                // deliver results between activities.
                shadowOf(activity).receiveResult(sso.get(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            }
            waitForBrowser(activity);
            assertEquals("Ada", ShareUtils.firstName);
        }
    }
}
