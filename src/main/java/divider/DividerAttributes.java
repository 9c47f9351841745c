package divider;

/**
 * The theme attribute a list divider is read from.
 */
public final class DividerAttributes {

    public static final int[] ATTRS = {android.R.attr.listDivider};

    private DividerAttributes() {
    }
}
