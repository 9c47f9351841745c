package paths;

/**
 * Joins portal paths, so "/a/b" with "/c", "c" or "" gives "/a/b/c", "/a/b/c" or "/a/b".
 */
public final class PathUtils {

    private PathUtils() {
    }

    public static String join(String base, String rel) {
        if (rel == null || rel.isEmpty())
            return base;
        boolean slashEnd = base.endsWith("/"), slashStart = rel.startsWith("/");
        if (slashEnd && slashStart)
            return base + rel.substring(1);
        return slashEnd || slashStart ? base + rel : base + "/" + rel;
    }
}
