/*
 * Observes integer state changes from a fingerprint dialog fragment and updates the fragment's
 * icon and status text to match. Each change cancels the fragment's pending icon reset and picks a
 * drawable from the pair of old and new icon states. It stores the new state only when a drawable
 * was found, colors the status text, then schedules the reset again. The handler reads and writes
 * the fragment's fields directly, so the fragment's handler and reset runnable must be set before
 * the first change arrives.
 */
package app.biometric;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.melterio.networks.android.R;

import androidx.lifecycle.Observer;
import androidx.core.content.ContextCompat;
/**
 * The observed value is an Integer state; a null value fails when it is unboxed below.
 */
public class FingerprintStateHandler implements Observer {
    public final androidx.biometric.FingerprintDialogFragment fragment;

    public FingerprintStateHandler(androidx.biometric.FingerprintDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(Object o) {
        Integer state = (Integer) o;
        // Cancelling first means a burst of changes leaves only the reset posted at the end of the
        // last one.
        fragment.handler.removeCallbacks(fragment.resetIconRunnable);
        final int n = state;
        ImageView imageView = fragment.fingerprintIcon;
        if (imageView != null) {
            // The state of the icon as shown before this change; together with n it picks the
            // transition.
            int oldState = fragment.iconState.current;
            final Context context = fragment.getContext();
            Drawable drawable = null;
            if (context == null) {
                Log.w("FingerprintFragment", "Unable to get asset. Context is null.");
            } else {
                int id = R.drawable.fingerprint_dialog_fp_icon;
                // Example: 0 to 1 shows the fingerprint icon and 1 to 2 swaps in the error icon.
                // Any pair not listed leaves drawable null, so neither the icon nor iconState
                // changes.
                if (oldState == 0 && n == 1) {
                    // reading the field loads ContextCompat before the drawable lookup
                    Object lock = ContextCompat.lock;
                    drawable = context.getDrawable(id);
                } else if (oldState == 1 && n == 2) {
                    id = R.drawable.fingerprint_dialog_error;
                    Object lock = ContextCompat.lock;
                    drawable = context.getDrawable(id);
                } else if (oldState == 2 && n == 1 || oldState == 1 && n == 3) {
                    Object lock = ContextCompat.lock;
                    drawable = context.getDrawable(id);
                }
            }
            if (drawable != null) {
                fragment.fingerprintIcon.setImageDrawable(drawable);
                // only the switch between the fingerprint and the error icon is animated
                if (oldState == 1 && n == 2 || oldState == 2 && n == 1) {
                    androidx.biometric.FingerprintDialogFragment.AnimationHelper.startAnimation(drawable);
                }
                // Recorded only after a drawable is set, so after an unmatched transition the next
                // change is judged against the older state.
                fragment.iconState.current = n;
            }
        }
        TextView textView = fragment.statusText;
        if (textView != null) {
            int color;
            // State 2 is the state drawn with the error icon, so the text takes the error color;
            // every other state, including 0 and 3, uses the normal color.
            if (n == 2) {
                color = fragment.errorColor;
            } else {
                color = fragment.normalColor;
            }
            textView.setTextColor(color);
        }
        // The reset timer restarts at 2000 ms on every change, even when no icon was drawn.
        fragment.handler.postDelayed(fragment.resetIconRunnable, 2000L);
    }
}
