package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melterio.login.LoginActivity;
import com.melterio.networks.android.R;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import app.BaseActivity;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;
import app.security.PinningConfig;
import portal.StubPortal;

/**
 * The stand-in portal on a free port of this machine with one user (ada / secret, files in her
 * drive), fresh app state, and the steps a person takes to sign in.
 */
public class PortalRule extends ExternalResource {

    static {
        // Robolectric puts Conscrypt first among the providers; the JDK's own TLS, which the
        // stand-in serves with, must set up its tables without it (once per process).
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            java.security.Security.removeProvider("Conscrypt");
        }
        try {
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (conscrypt != null) {
                java.security.Security.insertProviderAt(conscrypt, 1);
            }
        }
    }

    public final TemporaryFolder folder = new TemporaryFolder();
    public StubPortal portal;
    public Path drive;

    @Override
    protected void before() throws Throwable {
        folder.create();
        portal = StubPortal.start(folder.getRoot().toPath(), 0);
        portal.addUser("ada", "secret", "Ada", "Lovelace", "ada@example.org");
        drive = portal.drive("ada");
        Files.createDirectories(drive.resolve("Docs"));
        Files.write(drive.resolve("Docs/notes.txt"), "first notes".getBytes());
        Files.write(drive.resolve("Docs/report.txt"), "a longer report, more bytes".getBytes());
        FilePrefs.instance.values.clear();
        PinningConfig.pinnedKey = PinningConfig.pinnedHost = PinningConfig.acceptedHost = PinningConfig.certificateError = null;
        NetworkClient.host = NetworkClient.sessionId = NetworkClient.username = NetworkClient.password = null;
        BaseActivity.passcodeBypassed = false;
        BaseActivity.passcodeRequired = true;
        // Screens of earlier tests are never destroyed: they would still hear of transfers.
        app.upload.UploadQueue.listeners.clear();
        // nor would a night-mode change recreate them: AppCompat keeps their delegates in a static set
        java.lang.reflect.Field delegates = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    @Override
    protected void after() {
        portal.stop();
        folder.delete();
    }

    public String address() {
        return "localhost:" + portal.port();
    }

    /** Runs the UI thread's queue until the condition holds; background work goes on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; the app's log:\n" + appLog());
            }
            // the app's clock moves with the wait, so that delayed posts come due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app logged (LogUtil's files), to tell why a wait ran out. */
    public static String appLog() {
        StringBuilder log = new StringBuilder();
        for (java.io.File file : app.prefs.AppStorage.cache.listFiles("_______")) {
            try {
                log.append(new String(Files.readAllBytes(file.toPath())));
            } catch (java.io.IOException e) {
                log.append(e);
            }
        }
        return log.toString();
    }

    public static AlertDialog waitForDialog(String what) {
        waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's start of LoginActivity. */
    public static ActivityController<LoginActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** Types the address and goes on; the stand-in's own certificate is accepted when asked. */
    public void enterAddress(LoginActivity activity) {
        ((EditText) activity.findViewById(R.id.serverAddressTxt)).setText(address());
        activity.findViewById(R.id.nextBtn).performClick();
        AlertDialog dialog = waitForDialog("the certificate question");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor("the credentials step", () -> activity.findViewById(R.id.usernameTxt) != null);
    }

    public void enterCredentials(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.usernameTxt)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordTxt)).setText(password);
        activity.findViewById(R.id.nextBtn).performClick();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs ada in through the wizard, then starts the file browser with the intent the app sent. */
    public ActivityController<com.melterio.browser.activities.FileBrowserActivity> signIn() {
        Intent[] browser = new Intent[1];
        try (ActivityController<LoginActivity> login = launch()) {
            enterAddress(login.get());
            enterCredentials(login.get(), "ada", "secret");
            waitFor("the file browser to be started", () -> {
                Intent next = nextStarted(login.get());
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().endsWith(".FileBrowserActivity")) browser[0] = next;
                return browser[0] != null;
            });
        }
        return Robolectric.buildActivity(com.melterio.browser.activities.FileBrowserActivity.class, browser[0]).setup();
    }

    /** A new start of the app's process on its stored state: preferences written out and dropped
     * from memory, the passcode bypass gone, the application's start run again. */
    public static void restartApp() {
        java.util.concurrent.CountDownLatch written = new java.util.concurrent.CountDownLatch(1);
        app.concurrent.AppExecutors.low.execute(written::countDown);
        try {
            written.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        FilePrefs.instance.values.clear();
        BaseActivity.passcodeBypassed = false;
        BaseActivity.passcodeRequired = true;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** FileProvider keeps each authority's roots in a static map; each test has a new cache folder. */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
