/*
 * Checks the offline-access settings against the job scheduler and OfflineAccessService. Before
 * each test, LocalFileStore's static items are cleared and saved, the rule signs in, Docs is
 * opened, notes.txt is made offline and the settings activity is built, so every test starts with
 * that one offline copy. Tests turn updates on through the switch and read the pending job back
 * from JobScheduler, call the service's onStartJob directly with null parameters, and then inspect
 * the stored copies, the index and the settings labels.
 */
package com.melterio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;
import com.melterio.services.OfflineAccessService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import app.prefs.AppStorage;
import app.upload.LocalFileStore;
import app.upload.OfflineTest;
import testing.PortalRule;
import testing.Rows;

/** Job 33: the offline settings schedule the sync job, which fetches changed files again; clear drops every copy. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAccessTest {

    @Rule
    public PortalRule rule = new PortalRule();

    private FileBrowserActivity browser;
    private OfflineAccessActivity settings;

    @Before
    public void keepNotesOffline() {
        // items is static and outlives a test, so it is cleared and saved to keep an earlier
        // test's entries out of memory and out of storage.
        LocalFileStore.items.clear();
        LocalFileStore.save();
        browser = rule.signIn().get();
        Rows.open(browser, "Docs");
        OfflineTest.makeOffline(browser, "notes.txt", OfflineTest.NOTES);
        settings = Robolectric.buildActivity(OfflineAccessActivity.class).setup().get();
    }

    /**
     * storedCopy throws while the copy is missing or being written; returning null lets the poll
     * retry instead of failing.
     */
    private static String copyOrNull() {
        try {
            return OfflineTest.storedCopy(OfflineTest.NOTES);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void theSyncJobFetchesAFileChangedOnThePortalAndDropsOneGone() throws Exception {
        String report = "/ServicesPortal/webdav/Docs/report.txt";
        OfflineTest.makeOffline(browser, "report.txt", report);
        // The copy's file name comes from the entry's cacheName under AppStorage.files' directory;
        // it is taken now because the entry is dropped during the run.
        File reportCopy = new File(AppStorage.files.getDirectory(), LocalFileStore.items.get(report).cacheName);
        settings.findViewById(R.id.updateOnSwitch).performClick();
        // Turning updates on schedules a periodic job under id 1337 that must target
        // OfflineAccessService.
        JobInfo job = settings.getSystemService(JobScheduler.class).getPendingJob(1337);
        assertEquals(OfflineAccessService.class.getName(), job.getService().getClassName());
        // The interval is one hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        assertEquals(60 * 60 * 1000, job.getIntervalMillis());

        Path notes = rule.drive.resolve("Docs/notes.txt");
        Files.writeString(notes, "notes changed elsewhere");
        // Moving the modification time two minutes ahead makes the portal's file newer than the
        // stored copy, so the job fetches it again.
        Files.setLastModifiedTime(notes, FileTime.fromMillis(System.currentTimeMillis() + 120_000));
        Files.delete(rule.drive.resolve("Docs/report.txt"));
        OfflineAccessService service = Robolectric.setupService(OfflineAccessService.class);
        // onStartJob returns true because work goes on after it returns; the test then polls for
        // the new content and for jobFinished.
        assertTrue(service.onStartJob(null));
        PortalRule.waitFor("the changed copy", () -> "notes changed elsewhere".equals(copyOrNull()));
        PortalRule.waitFor("the job's end", () -> shadowOf(service).getIsJobFinished());
        // A file gone from the portal must lose both its index entry and its local copy.
        assertFalse(LocalFileStore.isOffline(report) || reportCopy.exists());
    }

    @Test
    public void theNextStartOfTheAppKeepsTheChosenInterval() {
        settings.findViewById(R.id.updateOnSwitch).performClick();
        JobScheduler jobs = settings.getSystemService(JobScheduler.class);
        JobInfo chosen = jobs.getPendingJob(1337);
        PortalRule.launch();
        // The check compares object identity, so any new JobInfo registered under 1337 after
        // launch ends the wait.
        PortalRule.waitFor("the job scheduled again", () -> jobs.getPendingJob(1337) != chosen);
        assertEquals(chosen.getIntervalMillis(), jobs.getPendingJob(1337).getIntervalMillis());
    }

    @Test
    public void belowTheChosenBatteryLevelTheJobSkipsItsRun() {
        settings.findViewById(R.id.updateOnSwitch).performClick();
        // The low-battery switch enables the threshold, and the layout opens the dialog of levels.
        settings.findViewById(R.id.lowBatterySwitch).performClick();
        settings.findViewById(R.id.updateBatteryLayout).performClick();
        AlertDialog levels = PortalRule.waitForDialog("the battery levels");
        // Picks the option view with id 4; after the positive button, the label must read 50%.
        levels.findViewById(4).performClick();
        PortalRule.click(levels, DialogInterface.BUTTON_POSITIVE);
        assertEquals("50%", ((TextView) settings.findViewById(R.id.lowBatteryTxt)).getText().toString());

        BatteryManager battery = settings.getSystemService(BatteryManager.class);
        // At 40, below the chosen 50, onStartJob returns false and the run is skipped; at exactly
        // 50 it returns true, so the threshold itself still allows a run.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 40);
        assertFalse(Robolectric.setupService(OfflineAccessService.class).onStartJob(null));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        assertTrue(Robolectric.setupService(OfflineAccessService.class).onStartJob(null));
    }

    @Test
    public void clearRemovesTheOfflineCopies() throws Exception {
        // The copy's path is taken before clearing, because clearing drops the entry that holds
        // cacheName.
        File copy = new File(AppStorage.files.getDirectory(), LocalFileStore.items.get(OfflineTest.NOTES).cacheName);
        TextView size = settings.findViewById(R.id.offlineQuotaTxt);
        // The quota label must show a nonzero size before clearing, or the later check would prove
        // nothing.
        assertFalse(size.getText().toString().equals(settings.getString(R.string.zeroBytes)));
        settings.findViewById(R.id.clearOfflineBtn).performClick();
        PortalRule.click(PortalRule.waitForDialog("the question"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(copy.exists());
        assertTrue(LocalFileStore.items.isEmpty());
        // The stored file "__" that AppStorage.files reads back must hold an empty JSON object
        // after clearing.
        assertEquals("{}", new String(AppStorage.files.read("__")));
        assertEquals(settings.getString(R.string.zeroBytes), size.getText().toString());
    }
}
