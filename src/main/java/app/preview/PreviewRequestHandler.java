/*
 * Downloader for single-image previews. It fetches the file's bytes, either from the local
 * encrypted store or over the network, and hands them to a StreamThumbnailDecoder, which reports
 * the bitmap to the load listener. Such previews always have one page.
 */
package app.preview;

import app.files.model.FileEntry;
import app.portal.NetworkClient;
import app.thumbs.ItemActionRegistry.ItemAction;
import app.upload.EncryptedFileSource;
import app.upload.LocalFileStore;

public class PreviewRequestHandler implements PreviewDownloader {
    @Override
    public void startDownload(final FileEntry file, int position, PreviewFragment view, Boolean isLocal, final PreviewLoadListener callback) {
        final ItemAction action = ItemAction.Preview;
        // A stored local copy is read alone; one still pending is downloaded, as a file kept online.
        if (isLocal && !LocalFileStore.isPending(file.href)) {
            new EncryptedFileSource(file).registerRequest(file, action, new StreamThumbnailDecoder(this, callback, view));
            return;
        }
        final StreamThumbnailDecoder decoder = new StreamThumbnailDecoder(this, callback, view);
        NetworkClient.downloadFile(file, action, decoder);
        // After the network request starts, a file still pending for offline use is handed to
        // LocalFileStore.makeOffline.
        if (LocalFileStore.isPending(file.href)) {
            LocalFileStore.makeOffline(view.getActivity(), null, file);
        }
    }

    @Override
    public void prepareDownload(final FileEntry file, PreviewFragment view) {
        view.setPageCount(1);
    }
}
