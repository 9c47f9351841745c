/*
 * Turns a downloaded image stream into a screen-sized bitmap for a preview page. onData spools the
 * stream to a temp file, reads its bounds and EXIF rotation, picks a sample size that fits 1.5
 * times the display, decodes and rotates the image if needed. It then stores the result in the
 * fragment and reports it to the load callback as page 0. onProgress and onStatus forward progress
 * and errors. The listener passed in must be a PreviewLoadCallback, because every use of the
 * callback casts to it.
 */
package app.preview;

import androidx.exifinterface.media.ExifInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.concurrent.AppExecutors;
import app.portal.NetworkClient;
import app.prefs.AppStorage;

public class StreamThumbnailDecoder implements NetworkClient.TransferListener {
    public final PreviewLoadListener callback;

    public final PreviewFragment view;

    @Override
    public void onProgress(int progress, final long position, final long total) {
        // The update is posted through AppExecutors rather than applied here. It carries the
        // holder and the status text read from the callback at this moment.
        final PreviewLoadCallback loadCallback = (PreviewLoadCallback)this.callback;
        final PreviewAdapter.PreviewViewHolder holder = loadCallback.holder;
        final String status = loadCallback.status;
        AppExecutors.post(new PageProgressRunnable(holder, progress, status));
    }

    @Override
    public void onData(final InputStream inputStream) {
        PreviewFragment view = this.view;
        final File cacheFile;
        final Bitmap bitmap;
        // Three separate readers are opened on the same temp file, because bounds decoding, EXIF
        // parsing and the full decode each consume their stream from the start.
        try (
                final FileOutputStream fos = new FileOutputStream(cacheFile = AppStorage.cache.createTempFile());
                final InputStream cacheReader = new FileInputStream(cacheFile);
                final InputStream exifReader = new FileInputStream(cacheFile);
                final InputStream dataReader = new FileInputStream(cacheFile);
        ) {
            // the open streams keep the data readable after the delete
            cacheFile.delete();
            final byte[] buffer = new byte[32768];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            BitmapFactory.decodeStream(cacheReader, null, options);
            options.inJustDecodeBounds = false;
            // The display metrics are measured once and then shared by all fragments through the
            // static field.
            if (PreviewFragment.displayMetrics == null) {
                view.getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(PreviewFragment.displayMetrics = new DisplayMetrics());
            }
            final DisplayMetrics displayMetrics = PreviewFragment.displayMetrics;
            final int maxWidth = (int) (displayMetrics.widthPixels * 1.5);
            final int maxHeight = (int) (displayMetrics.heightPixels * 1.5);
            final ExifInterface exif = new ExifInterface(exifReader);
            final Matrix matrix = new Matrix();
            final int degrees = exif.getRotationDegrees();
            boolean rotate = false;
            if (degrees != 0) {
                matrix.postRotate(degrees);
                rotate = true;
                // a quarter turn swaps width and height
                if (degrees % 180 != 0) {
                    final int width = options.outWidth;
                    options.outWidth = options.outHeight;
                    options.outHeight = width;
                }
            }
            // Example: a 1080 by 1920 display gives maxWidth 1620. A 4000 by 3000 landscape image
            // then gets inSampleSize 4000 / 1620 = 2, and its target size becomes 1620 by 1215. A
            // square image matches neither branch and is decoded without sampling.
            if (options.outWidth > options.outHeight && options.outWidth > maxWidth) {
                options.inSampleSize = options.outWidth / maxWidth;
                options.outHeight = (int) (options.outHeight * ((double) maxWidth / options.outWidth));
                options.outWidth = maxWidth;
            } else if (options.outHeight > options.outWidth && options.outHeight > maxHeight) {
                options.inSampleSize = options.outHeight / maxHeight;
                options.outWidth = (int) (options.outWidth * ((double) maxHeight / options.outHeight));
                options.outHeight = maxHeight;
            }
            view.bitmap = BitmapFactory.decodeStream(dataReader, null, options);
            if (rotate && view.bitmap != null) {
                // The rotation matrix is applied by creating a second, filtered bitmap from the
                // sizes computed above.
                view.bitmap = Bitmap.createBitmap(view.bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
            }
            bitmap = view.bitmap;
        } catch (final IOException e) {
            ((PreviewLoadCallback) this.callback).onError(e.getLocalizedMessage());
            return;
        }
        ((PreviewLoadCallback) this.callback).onLoaded(bitmap, 0);
    }

    /**
     * status is a string resource id; its text is reported to the callback as an error.
     */
    @Override
    public void onStatus(final int status) {
        ((PreviewLoadCallback) this.callback).onError(view.getResources().getString(status));
    }

    public StreamThumbnailDecoder(PreviewRequestHandler previewRequestHandler, final PreviewLoadListener callback, final PreviewFragment view) {
        this.callback = callback;
        this.view = view;
    }
}
