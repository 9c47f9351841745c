/*
 * Network callback for loading one public link while a progress dialog is shown. Both outcomes
 * dismiss the dialog. Success stores the returned PublicLink in the activity and shows the edit
 * screen, while an error shows the exception's message as a toast.
 */
package ui.publiclink;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;

import com.melterio.publicLink.EditPublicLinkActivity;

import app.CustomToast;
import app.portal.NetworkClient;
/**
 * Passes baseContext to the NetworkClient.ResponseCallback constructor, while results are applied
 * to the activity.
 */
public class PublicLinkLoadCallback
        extends NetworkClient.ResponseCallback {
    public final EditPublicLinkActivity activity;
    public final AlertDialog                  dialog;

    public PublicLinkLoadCallback(EditPublicLinkActivity activity, Context baseContext, AlertDialog dialog) {
        super(baseContext);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object o) {
        // The success payload is expected to be a PublicLink; anything else throws
        // ClassCastException before the dialog is dismissed.
        final PublicLink publicLink = (PublicLink) o;
        dialog.dismiss();
        // The link is stored before showEditPublicLink runs, since that step works on
        // activity.linkSettings.
        activity.linkSettings = publicLink;
        activity.showEditPublicLink();
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        CustomToast.makeToast(activity, e.getLocalizedMessage())
                   .show();
    }
}
