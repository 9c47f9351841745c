package app.preview;

/**
 * What a preview downloader reports a page to. The loaders hand it on as given; PreviewLoadCallback
 * is the one kind there is.
 */
public interface PreviewLoadListener {
}
