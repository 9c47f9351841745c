/*
 * Serves files from a test folder as content URIs under the testing.files authority, so tests can
 * hand the browser an upload the way another app's picker would. install must run first: it sets
 * the static folder that add, query and openFile resolve against, and registers the provider. add
 * writes a file and returns its URI. upload registers a picker activity for ACTION_GET_CONTENT,
 * walks the FAB and the create sheet, and feeds that URI back as the picker's result. query
 * answers name and size, openFile the bytes, and the write methods change nothing.
 */
package testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Another app's files as content URIs (content://testing.files/NAME), the way a file picker or a
 * share sheet hands them to the app: name and size by query, the bytes by openInputStream.
 */
public class OtherAppFiles extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance itself; each install replaces it
     * for every method.
     */
    private static File folder;

    /** Registers the provider for this test, its files kept in dir. */
    public static void install(File dir) {
        folder = dir;
        Robolectric.setupContentProvider(OtherAppFiles.class, "testing.files");
    }

    public static Uri add(String name, String text) throws IOException {
        Files.write(new File(folder, name).toPath(), text.getBytes());
        // Uri.encode escapes spaces and slashes, and getLastPathSegment decodes them again in
        // query and openFile. Example: "my notes.txt" becomes my%20notes.txt and maps back to the
        // file name.
        return Uri.parse("content://testing.files/" + Uri.encode(name));
    }

    /** The FAB, "upload file", and the picker's answer with the file's content URI. */
    public static void upload(FileBrowserActivity browser, Uri file) {
        ComponentName picker = new ComponentName("org.example.files", "org.example.files.Picker");
        // A matching activity is registered so the GET_CONTENT intent resolves in Robolectric's
        // package manager; the component itself is never created.
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(picker, filter);
        PortalRule.waitFor("the upload button", () -> browser.findViewById(R.id.fileBrowserFloatingButton).isShown());
        browser.findViewById(R.id.fileBrowserFloatingButton).performClick();
        PortalRule.waitFor("the create sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.uploadFile) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.uploadFile).performClick();
        // The browser asked with startActivityForResult, and no picker runs, so the test hands
        // back the result with the file's URI itself.
        Intent asked = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(browser).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        File file = new File(folder, uri.getLastPathSegment());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // Always one row, whatever projection was asked for; File.length gives 0 for a missing
        // file.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always read-only, whatever mode is asked for; a missing file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
