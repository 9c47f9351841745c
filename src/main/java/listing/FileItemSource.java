package listing;

/** A source that a FileEntry can be built from. */
public interface FileItemSource {
}
