/*
 * ExpandableBehavior subclass that declares nothing, inheriting all its behaviour unchanged.
 */
package app.ui;

import com.google.android.material.transformation.ExpandableBehavior;
public class ChildBehaviorCompat extends ExpandableBehavior {
}
