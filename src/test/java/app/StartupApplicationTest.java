/*
 * Seeds the app's files and cache folders with JSON in the shapes a previous run leaves behind,
 * calls onCreate on the Robolectric application, then checks that each value reaches the static
 * state it feeds. That state is the NetworkClient credentials, the night mode, shortcuts, the
 * upload queue and its errors, the offline store and the folder listing cache. The second test
 * relies on files the application's own start wrote before the test body ran. The third shows that
 * a malformed preferences file aborts the start instead of being skipped.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.melterio.core.application.MelterioApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.cache.CacheEntry;
import app.portal.NetworkClient;
import app.prefs.FilePrefs;
import app.shortcuts.ShortcutStore;
import app.thumbs.CacheConfig;
import app.upload.LocalFileStore;
import app.upload.UploadQueue;

/** The start: MelterioApplication restores what earlier runs left in the files and cache folders. */
@RunWith(RobolectricTestRunner.class)
public class StartupApplicationTest {

    private Application app;

    @Before
    public void setUp() {
        // RuntimeEnvironment.getApplication() returns the application Robolectric built for this
        // test; the first test checks it is MelterioApplication.
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single onCreate, so emptying them here means a contains() check
        // below passes only if the start under test put the entry back.
        FilePrefs.instance.values.clear();
        ShortcutStore.shortcutPaths.clear();
        UploadQueue.recent.clear();
        UploadQueue.uploading.clear();
        UploadQueue.uploadItems.clear();
        UploadQueue.uploadErrors.clear();
        LocalFileStore.items.clear();
        CacheConfig.thumbnailEntries.clear();
    }

    /**
     * Writes json.toString() as the file's bytes, so a JSONObject, a JSONArray or a plain String
     * (as the malformed test passes) all work, and an existing file is replaced.
     */
    private static void write(File dir, String name, Object json) throws Exception {
        Files.write(new File(dir, name).toPath(), json.toString().getBytes());
    }

    /**
     * Builds one item record in the shape the start reads back; the name is the last path segment,
     * e.g. "/ServicesPortal/webdav/Docs/a.txt" gives "a.txt" and the folder href gives "Docs".
     */
    private static JSONObject file(String href, boolean folder) throws Exception {
        return new JSONObject().put("href", href).put("name", href.substring(href.lastIndexOf('/') + 1))
                .put("isFolder", folder).put("hasLinks", false).put("size", 5);
    }

    @Test
    public void startRestoresThePersistedState() throws Exception {
        assertTrue(app instanceof MelterioApplication);
        File files = app.getFilesDir();
        File cache = app.getCacheDir();
        // These are the values asserted after onCreate in NetworkClient and the default night
        // mode, where "dark" must come back as MODE_NIGHT_YES.
        write(files, "______", new JSONObject().put("-----_", "localhost:8443").put("---___", "device-1")
                .put("----__", "secret").put("____________________", "dark"));
        write(files, "__________", new JSONArray().put("/ServicesPortal/webdav/Docs"));
        // The cache file carries two lists: the recent one survives the start, while the uploading
        // one is discarded, as the assertions below expect.
        write(cache, "____", new JSONObject()
                .put("recent", new JSONArray().put(file("/ServicesPortal/webdav/Docs/a.txt", false)))
                .put("uploading", new JSONArray().put(file("/ServicesPortal/webdav/Docs/b.txt", false))));
        // An upload error keyed by href; the message must reappear verbatim in
        // UploadQueue.uploadErrors.
        write(files, "____________", new JSONObject().put("/ServicesPortal/webdav/Docs/a.txt", "Quota exceeded"));
        // An offline item keyed by href with its cacheName; once it is restored into
        // LocalFileStore.items, its parent folder also reports isLocalFolder.
        write(files, "__", new JSONObject().put("/ServicesPortal/webdav/Docs/c.txt",
                file("/ServicesPortal/webdav/Docs/c.txt", false).put("cacheName", "___/c")));
        // A cached listing whose root, items, hasMore and errorType must come back as a CacheEntry
        // under the same href, with entries in order.
        write(cache, "_", new JSONObject().put("/ServicesPortal/webdav/Docs", new JSONObject()
                .put("root", file("/ServicesPortal/webdav/Docs", true))
                .put("items", new JSONArray().put(file("/ServicesPortal/webdav/Docs/a.txt", false)))
                .put("hasMore", true).put("errorType", "PassphraseRequire")));

        // Robolectric already ran onCreate once, before these files existed; this second call is
        // the start under test.
        app.onCreate();

        assertEquals("localhost:8443", NetworkClient.host);
        assertEquals("device-1", NetworkClient.username);
        assertEquals("secret", NetworkClient.password);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(ShortcutStore.shortcutPaths.contains("/ServicesPortal/webdav/Docs"));
        assertTrue(UploadQueue.recent.contains("/ServicesPortal/webdav/Docs/a.txt"));
        // an upload that was running when the process ended has no callback left: it is dropped
        assertFalse(UploadQueue.uploading.contains("/ServicesPortal/webdav/Docs/b.txt"));
        assertFalse(UploadQueue.uploadItems.containsKey("/ServicesPortal/webdav/Docs/b.txt"));
        assertEquals("Quota exceeded", UploadQueue.uploadErrors.get("/ServicesPortal/webdav/Docs/a.txt"));
        assertEquals("___/c", LocalFileStore.items.get("/ServicesPortal/webdav/Docs/c.txt").cacheName);
        assertTrue(LocalFileStore.isLocalFolder("/ServicesPortal/webdav/Docs"));
        CacheEntry folder = CacheConfig.thumbnailEntries.get("/ServicesPortal/webdav/Docs");
        assertNotNull(folder);
        assertTrue(folder.hasMore);
        assertEquals("PassphraseRequire", folder.errorType);
        assertEquals("a.txt", folder.entries[0].name);
    }

    /**
     * Only the cache file is written, so the other files present are the ones the earlier start
     * produced; the uploading entry must still be dropped with them in place.
     */
    @Test
    public void aLaterStartStillDropsDeadUploads() throws Exception {
        // the test's own start wrote the upload errors file; this is the next start
        write(app.getCacheDir(), "____", new JSONObject().put("recent", new JSONArray())
                .put("uploading", new JSONArray().put(file("/ServicesPortal/webdav/Docs/b.txt", false))));
        app.onCreate();
        assertFalse(UploadQueue.uploading.contains("/ServicesPortal/webdav/Docs/b.txt"));
    }

    @Test
    public void unparsablePreferencesStopTheStart() throws Exception {
        // Truncated JSON: the assertion requires the parse failure to escape onCreate as a
        // RuntimeException rather than let the start fall back to defaults.
        write(app.getFilesDir(), "______", "{not json");
        assertThrows(RuntimeException.class, app::onCreate);
    }
}
