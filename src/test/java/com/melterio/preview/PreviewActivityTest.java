/*
 * Opens files from the browser into PreviewActivity's pager against PortalRule's portal and reads
 * what the pages show. An image is decoded on the device, turned by its EXIF orientation and
 * sampled down, while a text document shows the portal's rendered pages; both also feed
 * ThumbnailCache. The helpers walk from the activity to the named file's PreviewFragment, then to
 * a page's view holder in its RecyclerView, then to that page's bitmap. Each returns null until
 * its target exists, so waitFor can poll it. Further tests cover repeated previews, changed or
 * uploaded files, files deleted from the portal, and deleting from the preview.
 */
package com.melterio.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melterio.browser.activities.FileBrowserActivity;
import com.melterio.networks.android.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import javax.imageio.ImageIO;

import app.preview.PreviewAdapter;
import app.preview.PreviewFragment;
import app.preview.WebPreviewLoader;
import app.thumbs.CounterRegistry;
import app.thumbs.ItemActionRegistry;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import testing.ItemActions;
import testing.OtherAppFiles;
import testing.PortalRule;
import testing.Rows;

/** Job 20: a tapped file opens in the preview pager, an image decoded here, a document as the portal's pages. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public PortalRule rule = new PortalRule();

    /**
     * The caches and registries are static, so they would carry bitmaps, counters and in-flight
     * keys from one test to the next; clearing them makes every test start with none.
     */
    @Before
    public void forgetPreviews() {
        MemoryCache.cacheMap.clear();
        CounterRegistry.registry.clear();
        WebPreviewLoader.loadingKeys.clear();
        ItemActionRegistry.itemActions.clear();
        PortalRule.forgetFileProviderRoots();
    }

    /** Taps the file in the browser's list and starts the preview the app asked for. */
    private static ActivityController<PreviewActivity> tap(FileBrowserActivity browser, String name) {
        Rows.open(browser, name);
        // The tap only records the start, and the preview is then built from that intent.
        Intent preview = PortalRule.nextStarted(browser);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, preview).setup();
    }

    private ActivityController<PreviewActivity> tapInDocs(String name) {
        // The browser's controller closes when this returns, but the preview is handed back open
        // and the caller must close it.
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            return tap(browser.get(), name);
        }
    }

    /** The pager's fragment of the named file, or null while it has no view. */
    private static PreviewFragment file(PreviewActivity activity, String name) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, since the pager can hold fragments whose views
            // are not created yet or are already destroyed.
            if (f instanceof PreviewFragment file && file.entry.name.equals(name) && file.getView() != null) return file;
        }
        return null;
    }

    /** A page of the named file's preview, or null while it isn't laid out. */
    private static PreviewAdapter.PreviewViewHolder page(PreviewActivity activity, String name, int page) {
        PreviewFragment file = file(activity, name);
        // findViewHolderForAdapterPosition gives null while the page is not laid out, which
        // callers treat as not ready yet.
        return file == null ? null : (PreviewAdapter.PreviewViewHolder) ((RecyclerView) file.getView()
                .findViewById(R.id.previewPages)).findViewHolderForAdapterPosition(page);
    }

    /** The bitmap a page shows, or null while it loads. */
    private static Bitmap shown(PreviewActivity activity, String name, int page) {
        PreviewAdapter.PreviewViewHolder holder = page(activity, name, page);
        // Any drawable other than a BitmapDrawable also counts as still loading.
        return holder != null && holder.photoView.getDrawable() instanceof BitmapDrawable drawable ? drawable.getBitmap() : null;
    }

    /** A JPEG whose EXIF orientation says "turn a quarter right" (6). */
    private static byte[] turnedJpeg(int width, int height) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoder's output starts with the two-byte start-of-image marker, and the extra
        // segment must follow it, ahead of the encoder's own segments.
        out.write(plain, 0, 2);
        out.write(exif);
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    @Test
    public void tappingAnImageShowsItTurnedUprightAndScaledToTheScreen() throws Exception {
        Files.write(rule.drive.resolve("Docs/photo.jpg"), turnedJpeg(1600, 800));
        // listed before it, but not previewable: the pager leaves it out
        Files.write(rule.drive.resolve("Docs/a.bin"), new byte[]{0, 1, 2});
        try (ActivityController<PreviewActivity> controller = tapInDocs("photo.jpg")) {
            PreviewActivity activity = controller.get();
            PortalRule.waitFor("the photo", () -> shown(activity, "photo.jpg", 0) != null);
            // the pager holds notes.txt, photo.jpg, report.txt: a.bin is left out
            assertEquals(1, activity.pager.getCurrentItem());
            assertEquals("photo.jpg", activity.getTitle().toString());
            Bitmap bitmap = shown(activity, "photo.jpg", 0);
            // turned by its EXIF note, and sampled down by 1600 / (1.5 x the screen's height)
            assertEquals(2, (int) (1600 / (PreviewFragment.displayMetrics.heightPixels * 1.5)));
            assertEquals("400x800", bitmap.getWidth() + "x" + bitmap.getHeight());
            // a tap on the page hides the bars, another shows them again
            page(activity, "photo.jpg", 0).photoView.performClick();
            assertFalse(activity.getSupportActionBar().isShowing());
            assertEquals(View.GONE, activity.findViewById(R.id.previewActions).getVisibility());
            page(activity, "photo.jpg", 0).photoView.performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.previewActions).getVisibility());
            // the downloaded image also gives the file its thumbnail
            PortalRule.waitFor("the thumbnail", () -> ThumbnailCache.bitmaps.containsKey("/ServicesPortal/webdav/Docs/photo.jpg"));
        }
    }

    @Test
    public void aTextDocumentShowsThePortalsPagesAndKeepsTheFirstAsThumbnail() throws Exception {
        StringBuilder text = new StringBuilder();
        // Writing a newline after each of the 100 lines leaves an empty 101st line after the last
        // one.
        for (int i = 1; i <= 100; i++) text.append("line ").append(i).append('\n');
        Files.write(rule.drive.resolve("Docs/long.txt"), text.toString().getBytes());
        try (ActivityController<PreviewActivity> controller = tapInDocs("long.txt")) {
            PreviewActivity activity = controller.get();
            PortalRule.waitFor("the first page", () -> shown(activity, "long.txt", 0) != null);
            // 101 lines at 40 a page
            assertEquals(3, page(activity, "long.txt", 0).getBindingAdapter().getItemCount());
            assertEquals(680, shown(activity, "long.txt", 0).getWidth());
            String href = "/ServicesPortal/webdav/Docs/long.txt";
            // A stored thumbnail that decodes shows the first page was kept for the file's row.
            PortalRule.waitFor("the stored thumbnail", () -> ThumbnailCache.decodeThumbnail(href) != null);
        }
    }

    /** Previews the file and waits for its first page. */
    private static void previewShowsThePage(FileBrowserActivity browser, String name) {
        // The preview is closed as soon as its first page shows, so each call goes through a whole
        // open and close.
        try (ActivityController<PreviewActivity> preview = tap(browser, name)) {
            PortalRule.waitFor(name + "'s page", () -> shown(preview.get(), name, 0) != null);
        }
    }

    @Test
    public void openInAfterThePreviewHandsOnTheFileAndTheNextPreviewStillShowsThePages() throws Exception {
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            previewShowsThePage(browser.get(), "report.txt");
            // Open in after a preview must still hand out the file's full bytes through a content
            // URI.
            Intent view = ItemActions.start(browser.get(), "report.txt", R.id.menuOpenIn);
            assertEquals("a longer report, more bytes", new String(RuntimeEnvironment.getApplication()
                    .getContentResolver().openInputStream(view.getData()).readAllBytes()));
            // A second preview of the same file must still reach its first page after the file was
            // handed out.
            previewShowsThePage(browser.get(), "report.txt");
        }
    }

    @Test
    public void anUploadedOrChangedDocumentShowsItsPageOnEveryPreview() throws Exception {
        // Sets up the files another app offers, kept in a folder of the rule's.
        OtherAppFiles.install(rule.folder.newFolder("picker"));
        try (ActivityController<FileBrowserActivity> controller = rule.signIn()) {
            FileBrowserActivity browser = Rows.inDocs(controller);
            OtherAppFiles.upload(browser, OtherAppFiles.add("memo.txt", "first line\nsecond line\n"));
            // The upload is checked on the portal's drive, not in the app, before the list is
            // reloaded.
            PortalRule.waitFor("memo.txt on the portal", () -> Files.exists(rule.drive.resolve("Docs/memo.txt")));
            // Going to the cloud drive and into Docs again reloads the listing, so memo.txt gets a
            // row.
            browser.navigateTo(R.id.fileBrowserNavigationCloudDrive);
            Rows.open(browser, "Docs");
            previewShowsThePage(browser, "memo.txt");
            // A second preview of memo.txt checks that a page shown once is shown again.
            previewShowsThePage(browser, "memo.txt");
            previewShowsThePage(browser, "notes.txt");
            String before = Rows.subtitle(browser, "notes.txt");
            Path notes = rule.drive.resolve("Docs/notes.txt");
            Files.writeString(notes, "new notes, written on the portal");
            // Moving the modification time an hour (3,600,000 ms) ahead ensures the listed date
            // differs from before, not only the size.
            Files.setLastModifiedTime(notes, FileTime.fromMillis(System.currentTimeMillis() + 3_600_000));
            browser.navigateTo(R.id.fileBrowserNavigationCloudDrive);
            Rows.open(browser, "Docs");
            // Waiting for a subtitle that both differs and is not empty avoids passing on a row
            // still being filled.
            PortalRule.waitFor("the new size and date", () -> !Rows.subtitle(browser, "notes.txt").equals(before)
                    && !Rows.subtitle(browser, "notes.txt").isEmpty());
            previewShowsThePage(browser, "notes.txt");
        }
    }

    @Test
    public void aFileGoneFromThePortalShowsWhy() throws Exception {
        Files.write(rule.drive.resolve("Docs/photo.jpg"), turnedJpeg(40, 20));
        try (ActivityController<FileBrowserActivity> browser = rule.signIn()) {
            Rows.open(browser.get(), "Docs");
            // The listing is loaded while both files still exist, so their rows remain after they
            // are deleted on the portal.
            PortalRule.waitFor("the listing", () -> Rows.find(browser.get(), "photo.jpg") != null);
            Files.delete(rule.drive.resolve("Docs/photo.jpg"));
            Files.delete(rule.drive.resolve("Docs/notes.txt"));
            // the image's download fails on its page
            try (ActivityController<PreviewActivity> image = tap(browser.get(), "photo.jpg")) {
                // The image's failure shows the generic error string on its page and hides the
                // progress bar.
                String error = image.get().getString(R.string.error);
                PortalRule.waitFor("the page's error", () -> page(image.get(), "photo.jpg", 0) != null
                        && page(image.get(), "photo.jpg", 0).statusView.getText().toString().equals(error));
                assertEquals(View.GONE, page(image.get(), "photo.jpg", 0).progressBar.getVisibility());
            }
            // the document's preview session is refused with the portal's message
            try (ActivityController<PreviewActivity> document = tap(browser.get(), "notes.txt")) {
                // The document's failure shows the portal's own message instead and hides the
                // loading view.
                PortalRule.waitFor("the portal's message", () -> file(document.get(), "notes.txt") != null
                        && file(document.get(), "notes.txt").messageView.getText().toString().contains("Not found"));
                assertEquals(View.GONE, file(document.get(), "notes.txt").loadingView.getVisibility());
            }
        }
    }

    @Test
    public void theDeleteButtonDeletesTheShownFileAndClosesThePreview() throws Exception {
        try (ActivityController<PreviewActivity> controller = tapInDocs("report.txt")) {
            PreviewActivity activity = controller.get();
            activity.findViewById(R.id.previewDelete).performClick();
            // In this question the neutral button is the one that deletes.
            PortalRule.click(PortalRule.waitForDialog("the delete question"), DialogInterface.BUTTON_NEUTRAL);
            PortalRule.waitFor("the preview to close", activity::isFinishing);
            assertFalse(Files.exists(rule.drive.resolve("Docs/report.txt")));
            // Only the shown file is removed, and notes.txt beside it stays.
            assertTrue(Files.exists(rule.drive.resolve("Docs/notes.txt")));
        }
    }
}
