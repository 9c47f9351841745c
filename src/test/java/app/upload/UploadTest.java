/*
 * Drives picked files through uploading and checks both where the bytes land in the portal's drive
 * folder and what the Uploads tab's row subtitles say. Setup empties the static UploadQueue
 * collections, signs in and waits for Docs to load, so every test uploads into Docs. The
 * collections are emptied because they outlive a test. cancelStalled feeds an upload a source that
 * stops at half until a latch opens, which lets tests cancel mid-transfer. Every check polls with
 * PortalRule.waitFor instead of sleeping.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import app.prefs.AppStorage;
import testing.OtherAppFiles;
import testing.PortalRule;
import testing.Rows;

/** Jobs 14 and 17: a file picked on the device goes to the open folder; the Uploads tab tells how it went. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public PortalRule rule = new PortalRule();

    private FileBrowserActivity browser;

    @Before
    public void openDocs() throws Exception {
        // Files other apps offer to the picker live in their own folder under the rule's temporary
        // root.
        OtherAppFiles.install(rule.folder.newFolder("picker"));
        // All four collections are static, so entries from an earlier test would otherwise show up
        // in Uploads or in the containsKey check.
        UploadQueue.uploading.clear();
        UploadQueue.recent.clear();
        UploadQueue.uploadItems.clear();
        UploadQueue.uploadErrors.clear();
        browser = rule.signIn().get();
        Rows.open(browser, "Docs");
        // Waiting for a known row means the Docs listing has loaded before a test picks, so its
        // upload targets Docs.
        PortalRule.waitFor("the Docs folder", () -> Rows.find(browser, "notes.txt") != null);
    }

    @Test
    public void aPickedFileLandsInTheFolderAndShowsAsDoneInUploads() throws Exception {
        // The text is 18 characters, hence the length of 18 checked below.
        OtherAppFiles.upload(browser, OtherAppFiles.add("plan.txt", "the plan for today"));
        Path landed = rule.drive.resolve("Docs/plan.txt");
        // Checking the length as well as existence waits for the whole body, not just a created
        // file.
        PortalRule.waitFor("the file on the portal", () -> Files.exists(landed) && landed.toFile().length() == 18);
        assertEquals("the plan for today", Files.readString(landed));

        browser.navigateTo(R.id.fileBrowserNavigationUploads);
        // A done row's subtitle starts with the localized "in" word followed by the target folder.
        PortalRule.waitFor("the done upload", () -> Rows.subtitle(browser, "plan.txt").startsWith(browser.getString(R.string.in) + " Docs"));
        assertTrue(UploadQueue.recent.contains("/ServicesPortal/webdav/Docs/plan.txt"));
    }

    /**
     * Picks slow.bin, whose source gives half the bytes, then waits for release and ends (or fails
     * with failure), and cancels it with its row's button in Uploads.
     */
    private void cancelStalled(CountDownLatch release, IOException failure) throws IOException {
        // The declared content is 128 KiB, but the stream registered next delivers only 64 KiB
        // before blocking, so progress stalls at 64/128 = 50%.
        Uri file = OtherAppFiles.add("slow.bin", "x".repeat(128 * 1024));
        shadowOf(browser.getContentResolver()).registerInputStream(file, new SequenceInputStream(
                new ByteArrayInputStream(new byte[64 * 1024]), new InputStream() {
                    @Override
                    public int read() throws IOException {
                        // An interrupt is turned into an IOException because read() may only throw
                        // that checked type.
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                        if (failure != null) {
                            throw failure;
                        }
                        // Returning -1 ends the stream short of the declared size when no failure
                        // is given.
                        return -1;
                    }
                }));
        OtherAppFiles.upload(browser, file);
        browser.navigateTo(R.id.fileBrowserNavigationUploads);
        String half = browser.getString(R.string.uploadingProgress, 50);
        PortalRule.waitFor("the upload at half", () -> Rows.subtitle(browser, "slow.bin").equals(half));
        // In Uploads, this row button cancels the upload.
        Rows.find(browser, "slow.bin").infoButton.performClick();
        PortalRule.waitFor("the row to go", () -> Rows.find(browser, "slow.bin") == null);
    }

    @Test
    public void anUploadCancelledInUploadsIsForgotten() throws Exception {
        // The finally block counts down even when an assertion fails, so the upload thread never
        // stays blocked.
        CountDownLatch release = new CountDownLatch(1);
        try {
            cancelStalled(release, null);
            assertFalse(UploadQueue.uploadItems.containsKey("/ServicesPortal/webdav/Docs/slow.bin"));
            // The cancelled upload must be gone from the persisted cache entry as well as from
            // memory.
            assertFalse(new String(AppStorage.cache.read("____")).contains("slow.bin"));
        } finally {
            release.countDown();
        }
    }

    @Test
    public void anUploadCancelledAndThenFailingLetsTheNextOneGoOn() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        try {
            cancelStalled(release, new IOException("the source is gone"));
        } finally {
            release.countDown();
        }
        // Waiting for the logged failure ensures the cancelled upload has really ended before the
        // next one starts.
        PortalRule.waitFor("the source's failure", () -> PortalRule.appLog().contains("the source is gone"));
        browser.navigateTo(R.id.fileBrowserNavigationCloudDrive);
        Rows.open(browser, "Docs");
        OtherAppFiles.upload(browser, OtherAppFiles.add("plan.txt", "the plan for today"));
        PortalRule.waitFor("the next file on the portal", () -> rule.drive.resolve("Docs/plan.txt").toFile().length() == 18);
        browser.navigateTo(R.id.fileBrowserNavigationUploads);
        PortalRule.waitFor("the done upload", () -> Rows.find(browser, "plan.txt") != null);
        assertNull(Rows.find(browser, "slow.bin"));
    }

    @Test
    public void aFileOver50MiBShowsAsDoneToo() throws Exception {
        // 50 MiB + 1 = 52,428,801 bytes, one byte past 50 MiB.
        OtherAppFiles.upload(browser, OtherAppFiles.add("film.bin", "x".repeat(50 * 1024 * 1024 + 1)));
        browser.navigateTo(R.id.fileBrowserNavigationUploads);
        PortalRule.waitFor("the done upload", () -> Rows.subtitle(browser, "film.bin").startsWith(browser.getString(R.string.in) + " Docs"));
        assertEquals(50 * 1024 * 1024 + 1, rule.drive.resolve("Docs/film.bin").toFile().length());
    }

    @Test
    public void anUploadThePortalRefusesShowsAsFailedWithItsMessage() throws Exception {
        rule.portal.refuseUploads("Storage quota exceeded");
        OtherAppFiles.upload(browser, OtherAppFiles.add("big.bin", "too much"));
        browser.navigateTo(R.id.fileBrowserNavigationUploads);
        // A failed row reads the failure string, then ". ", then the portal's own message.
        String failed = browser.getString(R.string.notifUploadFailed) + ". Storage quota exceeded";
        PortalRule.waitFor("the failed upload", () -> Rows.subtitle(browser, "big.bin").equals(failed));
        assertTrue(Files.notExists(rule.drive.resolve("Docs/big.bin")));
    }
}
