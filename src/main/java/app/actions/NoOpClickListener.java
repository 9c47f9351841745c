package app.actions;

import android.view.View;

/**
 * Stateless, so one shared instance serves every view.
 */
public final class NoOpClickListener implements View.OnClickListener {
    /**
     * Shared click listener that does nothing.
     */
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View v) {
    }
}
