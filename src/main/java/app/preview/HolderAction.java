package app.preview;

/**
 * Marks an object bound to one preview view holder.
 */
public interface HolderAction {
}
