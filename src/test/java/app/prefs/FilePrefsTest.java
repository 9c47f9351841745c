/*
 * Checks FilePrefs as a SharedPreferences-style store: an editor changes nothing until apply(),
 * the JSON file is then written on AppExecutors.low, and clear() removes that file. setUp points
 * AppStorage.files at a temporary folder and empties the in-memory values, so each test starts
 * with no file and no keys.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.concurrent.AppExecutors;

/** The preferences the start loads: what apply() keeps is saved as one JSON file, clear() drops it. */
@RunWith(RobolectricTestRunner.class)
public class FilePrefsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        AppStorage.files.rootPath = folder.getRoot().getPath();
        FilePrefs.instance.values.clear();
    }

    /**
     * Queues a latch countdown on AppExecutors.low behind the earlier save and waits up to five
     * seconds; if that executor runs its tasks in order, the save has finished when this returns.
     */
    private static void drainLowExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AppExecutors.low.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void appliedValuesAreSavedAndClearDeletesTheFile() throws Exception {
        FilePrefs prefs = FilePrefs.instance;
        prefs.edit().putString("-----_", "localhost:8443").putBoolean("flag", true).putInt("n", 7).apply();
        // an editor that is never applied changes nothing
        prefs.edit().putString("-----_", "elsewhere");
        drainLowExecutor();

        assertEquals("localhost:8443", prefs.getString("-----_", null));
        assertTrue(prefs.getBoolean("flag", false));
        assertEquals(7, prefs.getInt("n", 0));
        JSONObject saved = new JSONObject(new String(AppStorage.files.read("______")));
        assertEquals("localhost:8443", saved.getString("-----_"));
        // Values are stored as strings in the file: the int 7 reads back as "7".
        assertEquals("7", saved.getString("n"));

        // Putting null removes the key, so it disappears from the file too.
        prefs.edit().putString("n", null).apply();
        drainLowExecutor();
        assertFalse(new JSONObject(new String(AppStorage.files.read("______"))).has("n"));

        // There is no drain here: the file is already gone when apply() returns.
        prefs.edit().clear().apply();
        assertFalse(AppStorage.files.exists("______"));
        assertFalse(prefs.contains("-----_"));
    }
}
