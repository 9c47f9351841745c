/*
 * Writes 301 lines of about 1 KB through LogUtil.log and checks the rotation: a file fills to at
 * least 51200 bytes before the next one starts, and only four files are kept.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.prefs.AppStorage;
import testing.PortalRule;

/** Job 35: the app's log in rotating files. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Rule
    public PortalRule rule = new PortalRule();

    @Test
    public void theLogStartsANewFileEveryFiftyKilobytesAndKeepsTheLastFour() {
        // Each line is about 1 KB with its index and tag, so 300 lines are roughly 300 KB, about
        // six files, of which only four are left.
        String line = "x".repeat(1000);
        for (int i = 0; i < 300; i++) {
            LogUtil.log("LogUtilTest", i + " " + line);
        }
        LogUtil.log("LogUtilTest", "the last line");
        // The final line appearing in the log means the writes before it have finished.
        PortalRule.waitFor("the last line", () -> PortalRule.appLog().contains("LogUtilTest, the last line"));
        File[] files = AppStorage.cache.listFiles("_______");
        assertEquals(4, files.length);
        // The upper bound allows one line past 51200; 1100 covers 1000 x's plus the index, tag and
        // separators.
        for (int i = 0; i < 3; i++) {
            // a full file: the line that reached 50 KB is its last
            assertTrue(files[i] + ": " + files[i].length(), files[i].length() >= 51200 && files[i].length() < 51200 + 1100);
        }
        assertTrue(PortalRule.appLog().contains("LogUtilTest, 299 x"));
    }
}
