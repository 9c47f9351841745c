package ui.publiclink;

import android.content.Context;

import com.melterio.publicLink.EditPublicLinkActivity;

import app.CustomToast;
import app.portal.PortalApi;

public class PublicLinkLoadCallback
        extends PortalApi.ResponseCallback {
    public final EditPublicLinkActivity activity;
    public final h.d_2                  dialog;

    public PublicLinkLoadCallback(EditPublicLinkActivity activity, Context baseContext, h.d_2 dialog) {
        super(baseContext);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object o) {
        final PublicLink publicLink = (PublicLink) o;
        // The dialog is dismissed on both paths so it never stays open.
        dialog.dismiss();
        // The link is stored before showEditPublicLink runs, since that step works on
        // activity.publicLink.
        activity.publicLink = publicLink;
        activity.showEditPublicLink();
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        // Errors appear only as a toast with the exception's localized message.
        CustomToast.makeToast(activity, e.getLocalizedMessage())
                   .show();
    }
}
