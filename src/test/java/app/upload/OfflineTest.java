/*
 * Tests the offline copies LocalFileStore keeps. makeOffline downloads a file through the row's
 * item menu and waits until the store marks it done, and storedCopy decrypts the stored bytes with
 * the app's AES key to compare them with the portal file. The tests open the copy with the portal
 * stopped, edit it through the file provider and see the edit uploaded, refresh it after a change
 * on the portal, and remove it. openDocs resets the provider roots and empties the store in memory
 * and on disk, then signs in and opens Docs.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javax.crypto.Cipher;

import app.files.cache.ItemInfo;
import app.prefs.AppStorage;
import app.util.ShareUtils;
import testing.PortalRule;
import testing.Rows;

/** Jobs 18 and 19: a file kept offline is stored encrypted and opens from the Offline tab. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * The href of the test's notes.txt; LocalFileStore keys its items by it.
     */
    public static final String NOTES = "/ServicesPortal/webdav/Docs/notes.txt";

    @Rule
    public PortalRule rule = new PortalRule();

    private FileBrowserActivity browser;

    @Before
    public void openDocs() {
        PortalRule.forgetFileProviderRoots();
        LocalFileStore.items.clear();
        // Saving the emptied map makes the stored list match it.
        LocalFileStore.save();
        browser = rule.signIn().get();
        Rows.open(browser, "Docs");
    }

    /** The item menu of the row, then "Download"; waits until the copy is stored. */
    public static void makeOffline(FileBrowserActivity browser, String name, String href) {
        PortalRule.waitFor(name + " in the list", () -> Rows.find(browser, name) != null);
        Rows.find(browser, name).infoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuDownload).performClick();
        // Done means offline, not pending, progress back at -1, no warning, and the stored file
        // present in AppStorage.files.
        PortalRule.waitFor("the offline copy of " + name, () -> LocalFileStore.isOffline(href)
                && !LocalFileStore.isPending(href) && LocalFileStore.items.get(href).progress == -1 && !LocalFileStore.items.get(href).hasWarning
                && AppStorage.files.exists(LocalFileStore.items.get(href).cacheName));
    }

    /** The stored copy, decrypted with the app's key. */
    public static String storedCopy(String href) throws Exception {
        ItemInfo item = LocalFileStore.items.get(href);
        // Decrypts with the same cipher, key and IV as the store, so the result is plain text only
        // if the copy was encrypted that way.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, ShareUtils.getOrCreateKey("__"), ShareUtils.getIvParameterSpec());
        return new String(cipher.doFinal(AppStorage.files.read(item.cacheName)));
    }

    @Test
    public void aFileMadeOfflineIsStoredEncryptedAndOpensWithoutThePortal() throws Exception {
        makeOffline(browser, "notes.txt", NOTES);
        ItemInfo item = LocalFileStore.items.get(NOTES);
        byte[] stored = AppStorage.files.read(item.cacheName);
        // The plain text must not appear in the stored bytes.
        assertFalse(new String(stored).contains("first notes"));
        assertEquals("first notes", storedCopy(NOTES));

        // With the portal stopped, the copy can only come from local storage.
        rule.portal.stop();
        browser.navigateTo(R.id.fileBrowserNavigationOffline);
        Rows.open(browser, "notes.txt");
        Intent[] view = new Intent[1];
        PortalRule.waitFor("the file handed to a viewer", () -> (view[0] = PortalRule.nextStarted(browser)) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The viewer receives the decrypted bytes through the content URI.
        assertArrayEquals("first notes".getBytes(), browser.getContentResolver().openInputStream(view[0].getData()).readAllBytes());
    }

    /** Job 36: an app given the copy to edit writes it through the file provider. */
    @Test
    public void aCopyEditedInAnotherAppIsUploadedAgain() throws Exception {
        makeOffline(browser, "notes.txt", NOTES);
        browser.navigateTo(R.id.fileBrowserNavigationOffline);
        PortalRule.waitFor("notes.txt offline", () -> Rows.find(browser, "notes.txt") != null);
        Rows.find(browser, "notes.txt").infoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuEdit).performClick();
        Intent[] edit = new Intent[1];
        PortalRule.waitFor("the file handed to an editor", () -> (edit[0] = PortalRule.nextStarted(browser)) != null);
        // Edit grants write access, which Open In does not.
        assertTrue((edit[0].getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The editor runs in its own process: it writes before the app's UI thread goes on.
        Thread editor = new Thread(() -> {
            // The 22-byte text replaces the copy; closing the stream at the end of the try block
            // ends the write.
            try (OutputStream out = browser.getContentResolver().openOutputStream(edit[0].getData(), "w")) {
                out.write("notes edited elsewhere".getBytes());
            } catch (IOException e) {
                // A Runnable can't throw checked exceptions; wrapping the IOException ends only
                // the editor thread.
                throw new RuntimeException(e);
            }
        });
        editor.start();
        // join makes the write finish before waitFor drives the UI thread.
        editor.join();
        Path onPortal = rule.drive.resolve("Docs/notes.txt");
        // 22 is the byte length of "notes edited elsewhere"; waiting on the length avoids reading
        // a half-written file.
        PortalRule.waitFor("the edit on the portal", () -> onPortal.toFile().length() == 22);
        assertEquals("notes edited elsewhere", Files.readString(onPortal));
        // The stored copy must be re-encrypted with the edit; a failed decryption is treated as
        // not yet done and polled again.
        PortalRule.waitFor("the edited copy", () -> {
            try {
                return "notes edited elsewhere".equals(storedCopy(NOTES));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Job 33's Refresh: a copy changed on the portal is fetched again, whole, with its new size. */
    @Test
    public void aRefreshedCopyOpensWholeWithItsNewSize() throws Exception {
        makeOffline(browser, "notes.txt", NOTES);
        String changed = "first notes, and more written on the portal";
        Path onPortal = rule.drive.resolve("Docs/notes.txt");
        Files.writeString(onPortal, changed);
        // Sets the portal file's time an hour ahead, later than when the copy was made.
        Files.setLastModifiedTime(onPortal, FileTime.fromMillis(System.currentTimeMillis() + 3_600_000));
        browser.navigateTo(R.id.fileBrowserNavigationOffline);
        PortalRule.waitFor("notes.txt offline", () -> Rows.find(browser, "notes.txt") != null);
        Rows.find(browser, "notes.txt").infoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuRefresh).performClick();
        // The expected subtitle size is formatted from 43 bytes, the length of the changed text.
        String size = ShareUtils.formatSize(browser, changed.length());
        PortalRule.waitFor("the new size in the row", () -> Rows.subtitle(browser, "notes.txt").contains(size)
                && !LocalFileStore.isPending(NOTES) && LocalFileStore.items.get(NOTES).progress == -1);
        Rows.open(browser, "notes.txt");
        Intent[] view = new Intent[1];
        PortalRule.waitFor("the file handed to a viewer", () -> (view[0] = PortalRule.nextStarted(browser)) != null);
        // The whole new text comes back, not a copy cut to the old size.
        assertEquals(changed, new String(browser.getContentResolver().openInputStream(view[0].getData()).readAllBytes()));
    }

    @Test
    public void removingTheOfflineCopyDeletesTheStoredFile() throws Exception {
        makeOffline(browser, "notes.txt", NOTES);
        // The copy lives in the files directory under its cacheName.
        File copy = new File(AppStorage.files.getDirectory(), LocalFileStore.items.get(NOTES).cacheName);
        assertTrue(copy.exists());
        Rows.find(browser, "notes.txt").infoButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menuRemoveOffline).performClick();
        PortalRule.waitFor("the copy to go", () -> !LocalFileStore.isOffline(NOTES) && !copy.exists());
        // The store's saved list, the same file a start restores LocalFileStore.items from, no
        // longer names the file.
        assertFalse(new String(AppStorage.files.read("__")).contains("notes.txt"));
    }
}
