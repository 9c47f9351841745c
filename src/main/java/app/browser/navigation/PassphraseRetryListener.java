/*
 * Answers the passphrase prompt that BaseLocation.handleResult shows when a fetch comes back with
 * PassphraseRequire. An entered passphrase is stored under the location's folder uid, and the
 * folder is fetched again with it, reporting to the original response callback.
 */
package app.browser.navigation;

import app.BaseActivity;

import app.cache.CacheEntry;
import app.portal.NetworkClient;
public class PassphraseRetryListener implements BaseActivity.PassphraseListener {
    public final BaseLocation owner;
    public final NetworkClient.ResponseCallback<CacheEntry> callback;

    @Override
    public void onCancel() {
        // Cancelling the prompt goes back from the location, like the back key.
        owner.handler.onBack();
    }

    @Override
    public void onPassphraseEntered(String passphrase) {
        String uid = owner.location.cloudFolderInfo.uid;
        BackupLocation.passphrases.put(uid, passphrase);
        NetworkClient.FetchResourcesRequest request = owner.createRequest(false);
        // Set explicitly because only BackupLocation's createRequest adds a stored passphrase;
        // other locations leave it unset.
        request.passphrase = passphrase;
        NetworkClient.fetchResourceList(request, this.callback);
    }

    public PassphraseRetryListener(BaseLocation owner, NetworkClient.ResponseCallback<CacheEntry> callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
