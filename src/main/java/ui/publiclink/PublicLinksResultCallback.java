package ui.publiclink;

import com.melterio.publicLink.PublicLinksActivity;

/**
 * Closes the list screen for every result except -1.
 */
public final class PublicLinksResultCallback
        implements e.b_2 {
    public final PublicLinksActivity activity;

    public PublicLinksResultCallback(PublicLinksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object o) {
        final e.a_2 result = (e.a_2) o;
        if (result.a != -1) {
            activity.finish();
        }
    }
}
