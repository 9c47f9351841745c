package app.preview;

import app.files.model.FileEntry;

/**
 * Source of the pages of one previewed file. prepareDownload runs once per file and reports the page
 * count to the fragment; startDownload loads one page and reports it to the callback.
 */
public interface PreviewDownloader {
    void startDownload(FileEntry file, int position, PreviewFragment view, Boolean isLocal, PreviewLoadListener callback);

    void prepareDownload(FileEntry file, PreviewFragment view);
}
