/*
 * Opens files the in-app preview can't show: FileBrowserActivity downloads them and starts an
 * activity with a content URI from the app's file provider, read back here through the
 * ContentResolver. The Open In menu item, a tap on a file with no preview and a tap on an APK each
 * start an intent, captured with PortalRule.nextStarted. When Robolectric checks that an activity
 * resolves the intent and none does, the app shows its no-app dialog instead. forgetDownloads
 * clears the caches and provider roots and writes the two test files into Docs before each test.
 */
package app.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.file.Files;

import app.thumbs.ItemActionRegistry;
import app.thumbs.MemoryCache;
import testing.ItemActions;
import testing.PortalRule;
import testing.Rows;

/** Job 20: a file the portal cannot preview is downloaded and handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /** Not text, not an image: the portal offers no preview of it. */
    private static final byte[] DATA = {0, 1, 2, 3, (byte) 0xff, 0, 42};

    @Before
    public void forgetDownloads() throws Exception {
        // Clearing the memory cache and item actions makes every test download afresh.
        MemoryCache.cacheMap.clear();
        ItemActionRegistry.itemActions.clear();
        PortalRule.forgetFileProviderRoots();
        // Both files hold the same bytes; only the .apk name changes how a tap is handled.
        Files.write(rule.drive.resolve("Docs/data.bin"), DATA);
        Files.write(rule.drive.resolve("Docs/app.apk"), DATA);
    }

    /** The content URI's bytes; the stream is left open, as closing it needs java.io opened to the test host. */
    private static byte[] read(Intent intent) throws Exception {
        // Reading through the ContentResolver goes via the provider, as the receiving app would.
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData());
        return in.readAllBytes();
    }

    @Test
    public void openInHandsTheFileToAnotherAppThroughAContentUri() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            Intent view = ItemActions.start(browser.get(), "notes.txt", R.id.menuOpenIn);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content", view.getData().getScheme());
            // The receiver is granted read access only; the write flag must be absent.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(0, view.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            assertEquals("first notes", new String(read(view)));

            // a tapped file the portal cannot preview goes the same way
            Rows.open(browser.get(), "data.bin");
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda keep the captured intent; waitFor polls until
            // the download is done and the activity has been started.
            PortalRule.waitFor("ACTION_VIEW", () -> (started[0] = PortalRule.nextStarted(browser.get())) != null);
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            // The bytes behind the URI equal what was written to the drive, so the whole file was
            // downloaded.
            assertArrayEquals(DATA, read(started[0]));

            // a package goes to the installer instead
            Rows.open(browser.get(), "app.apk");
            PortalRule.waitFor("ACTION_INSTALL_PACKAGE", () -> (started[0] = PortalRule.nextStarted(browser.get())) != null);
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, started[0].getAction());
            // The installer intent carries the APK MIME type rather than a generic one.
            assertEquals("application/vnd.android.package-archive", started[0].getType());
        }
    }

    @Test
    public void aFileNoAppOpensShowsTheNoAppDialog() {
        // With checkActivities(true), Robolectric refuses to start an intent that no activity
        // resolves, which leads the app to its no-app dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            Rows.open(browser.get(), "data.bin");
            String noApp = browser.get().getString(R.string.openInNoAppMessagePart2);
            PortalRule.waitFor("the no-app dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().equals(noApp));
            // Nothing was started when the dialog appeared.
            assertNull(PortalRule.nextStarted(browser.get()));
        }
    }
}
