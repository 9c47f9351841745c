/*
 * Shows the upload-started toast, loading its string resource through the provider's context; it
 * holds no other state.
 */
package app.upload;

import com.melterio.networks.android.R;
import com.melterio.providers.MelterioFileProvider;

import app.CustomToast;

import app.async.AsyncHelper;
public final class UploadStartedNotifier implements AsyncHelper.Task {
    public final MelterioFileProvider provider;

    public UploadStartedNotifier(MelterioFileProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        CustomToast.makeToastFromResource(this.provider.getContext(), R.string.uploadWasStartedMessage).show();
    }
}
