/*
 * CircularRevealFrameLayout subclass with no members of its own.
 */
package app.ui;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
public class RevealWidgetCompat extends CircularRevealFrameLayout {
}
