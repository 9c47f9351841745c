package app.renvanex;

/**
 * Declares no members of its own beyond those of its base.
 */
public class ChildBehaviorCompat extends u2.a_2 {
}
