package ui.publiclink;

import com.melterio.publicLink.EditPublicLinkActivity;

/**
 * Ignores the result value; any delivery closes the edit screen.
 */
public final class ActivityFinishCallback
        implements e.b_2 {
    public final EditPublicLinkActivity activity;

    public ActivityFinishCallback(EditPublicLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
        activity.finish();
    }
}
