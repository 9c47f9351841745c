package app.fonts;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

import app.widget.FontHelper;

/**
 * Callback for asynchronous font fetching.
 */
public abstract class FontCallback {

    /**
     * Respond with a {@link Typeface}.
     */
    public abstract void onTypefaceRetrieved(Typeface typeface);

    /**
     * Process the result on provided {@code handler} or on main thread.
     */
    public final void callSuccess(final Typeface typeface, Handler handler) {
        // The callback always runs as a posted message, never inline, even when the caller is
        // already on the handler's thread.
        getHandler(handler).post(new Runnable() {
            @Override
            public void run() {
                onTypefaceRetrieved(typeface);
            }
        });
    }

    /**
     * Notify about fetch failure.
     */
    public final void callFailure(final int reason, Handler handler) {
        getHandler(handler).post(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull((FontHelper.FontLoadCallback) FontCallback.this);
            }
        });
    }

    /**
     * A null handler means the main thread; a new Handler on the main looper is created on every
     * such call.
     */
    public static Handler getHandler(Handler handler) {
        return (null == handler)
                ? new Handler(Looper.getMainLooper())
                : handler;
    }
}
