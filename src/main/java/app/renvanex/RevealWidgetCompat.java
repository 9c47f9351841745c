package app.renvanex;

/**
 * Declares no members of its own beyond those of its base.
 */
public class RevealWidgetCompat extends t2.b_2 {
}
