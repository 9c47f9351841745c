/*
 * Checks sharing files into the app from another app. Files come from content URIs that
 * OtherAppFiles serves, go through the folder picker or the single-file upload screen, and end in
 * PortalRule's drive. Setup installs those files and signs in before each test. The first test
 * also drives UploadService by hand so that its notification can be read. The other two cover a
 * URI that cannot be opened and a single file that is renamed before upload.
 */
package com.melterio.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melterio.networks.android.R;
import com.melterio.services.UploadService;
import com.melterio.upload.ExternalUploadActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import testing.OtherAppFiles;
import testing.PortalRule;
import testing.Rows;

/** Job 16: files another app shares land in the folder the user picks, under the upload notice (job 17). */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    @Rule
    public PortalRule rule = new PortalRule();

    @Before
    public void signIn() throws Exception {
        // The gallery folder holds the files OtherAppFiles.add creates. The browser controller
        // returned by signIn is not kept, because the tests only need the session it leaves
        // behind.
        OtherAppFiles.install(rule.folder.newFolder("gallery"));
        rule.signIn();
    }

    /** Taps Docs in the folder picker and waits until its button may be pressed. */
    private static void chooseDocs(SelectFolderActivity picker) {
        Rows.open(picker, "Docs");
        // Checking for notes.txt as well as the enabled button makes sure Docs' listing is in, not
        // just the button state.
        PortalRule.waitFor("the button for Docs", () -> picker.executeButton.isEnabled() && Rows.find(picker, "notes.txt") != null);
    }

    private void waitForFile(String path, String text) throws Exception {
        Path file = rule.drive.resolve(path);
        // Comparing lengths waits until the whole upload has been written, since a partly written
        // file is shorter. The content is read only after that. For example, "second one" has to
        // reach 10 bytes first.
        PortalRule.waitFor(path + " on the portal", () -> file.toFile().length() == text.length());
        assertEquals(text, Files.readString(file));
    }

    @Test
    public void twoSharedFilesLandInTheChosenFolder() throws Exception {
        // Both URIs go into one ACTION_SEND_MULTIPLE intent as EXTRA_STREAM, the form used when
        // several files are shared at once.
        ArrayList<Uri> shared = new ArrayList<>(List.of(OtherAppFiles.add("a.txt", "first"), OtherAppFiles.add("b.txt", "second one")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, send).setup().get();
        // For a share, the picker's button reads as upload instead of move.
        assertEquals(picker.getString(R.string.extUpUpload), picker.executeButton.getText().toString());
        chooseDocs(picker);
        picker.executeButton.performClick();
        // The notice's service starts before the UI thread hears of any finished upload.
        long end = System.currentTimeMillis() + 20_000;
        // This polls for up to 20 seconds at 20 ms steps, using peek so the intent stays queued
        // for the read below.
        while (Shadows.shadowOf(picker.getApplication()).peekNextStartedService() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Intent notice = Shadows.shadowOf(picker.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), notice.getComponent().getClassName());
        // As on a device, the service is created and given its paths in one go.
        UploadService service = Robolectric.buildService(UploadService.class, notice).get();
        // Robolectric's get() only constructs the service, so onCreate and onStartCommand are
        // called here in the order a device uses.
        service.onCreate();
        service.onStartCommand(notice, 0, 1);
        waitForFile("Docs/a.txt", "first");
        waitForFile("Docs/b.txt", "second one");
        PortalRule.waitFor("the picker to close", picker::isFinishing);
        NotificationManager notices = picker.getSystemService(NotificationManager.class);
        // The notification with id 2 is polled because it is posted after both uploads finish. Its
        // text must be the plural string filled with a count of 2.
        PortalRule.waitFor("the notice of both", () -> Shadows.shadowOf(notices).getNotification(2) != null);
        assertEquals(picker.getString(R.string.multiFilesSynced, 2),
                Shadows.shadowOf(notices).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aSharedFileThatCannotBeOpenedIsReportedAndNothingStarts() throws Exception {
        // This URI is never added through OtherAppFiles, so opening it fails, while the first file
        // is valid.
        ArrayList<Uri> shared = new ArrayList<>(List.of(OtherAppFiles.add("a.txt", "first"), Uri.parse("content://testing.files/gone.txt")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, send).setup().get();
        chooseDocs(picker);
        picker.executeButton.performClick();
        String error = picker.getString(R.string.error_message_upload_files);
        PortalRule.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog dialog && dialog.isShowing()
                && error.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()));
        // The failure keeps the picker open and shows no toast; it only shows the dialog.
        assertFalse(picker.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void oneSharedFileIsUploadedUnderTheTypedNameIntoTheChosenFolder() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, OtherAppFiles.add("c.txt", "third"));
        ExternalUploadActivity share = Robolectric.buildActivity(ExternalUploadActivity.class, send).setup().get();
        // The name field is pre-filled from the shared file's name.
        assertEquals("c.txt", share.fileNameView.getText().toString());
        share.findViewById(R.id.extUpSelectFolder).performClick();
        // The folder choice is started for a result, so the picker built from this intent must
        // hand its answer back.
        Intent choose = Shadows.shadowOf(share).getNextStartedActivityForResult().intent;
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, choose).setup().get();
        chooseDocs(picker);
        picker.executeButton.performClick();
        // The picker's result code and intent are passed to the upload screen as a device would
        // deliver them.
        Shadows.shadowOf(share).receiveResult(choose, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
        assertTrue(share.uploadButton.isEnabled());
        // The name typed here, not the original one, decides the file name on the portal.
        share.fileNameView.setText("renamed.txt");
        share.uploadButton.performClick();
        waitForFile("Docs/renamed.txt", "third");
    }
}
