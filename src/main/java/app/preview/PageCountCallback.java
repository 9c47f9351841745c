package app.preview;

import android.content.Context;

import app.log.LogUtil;
import app.portal.NetworkClient;
import app.thumbs.CounterRegistry;

/**
 * Receives the page count of a document preview, remembers it for the href and hands it to the
 * fragment.
 */
public class PageCountCallback extends NetworkClient.ResponseCallback<Integer> {
    public final PreviewFragment view;
    public final String href;

    public PageCountCallback(final PreviewFragment view, final Context context, final String href) {
        super(context);
        this.view = view;
        this.href = href;
    }

    @Override
    public void onSuccess(final Integer count) {
        CounterRegistry.registry.put(href, count);
        view.setPageCount(count);
    }

    @Override
    public void onError(final Exception error) {
        LogUtil.log(WebPreviewLoader.TAG, "requestPageCount error: " + href + ". " + error.getMessage());
        view.setStatusText(error.getLocalizedMessage());
    }
}
