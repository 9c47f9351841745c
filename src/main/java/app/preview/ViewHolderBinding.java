/*
 * HolderAction that carries a single preview page view holder for whoever receives it.
 */
package app.preview;

public final class ViewHolderBinding implements HolderAction {
    public final PreviewAdapter.PreviewViewHolder holder;

    public ViewHolderBinding(final PreviewAdapter.PreviewViewHolder holder) {
        this.holder = holder;
    }
}
