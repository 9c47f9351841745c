package app.browser.navigation;

import app.BaseActivity;

import app.portal.NetworkClient;
/**
 * Runs after the server asked for a passphrase again. It stores the new one and repeats the fetch
 * with the original callback.
 */
public class PassphraseRetryListener implements BaseActivity.PassphraseListener {
    public final BaseLocation owner;
    public final NetworkClient.ResponseCallback callback;

    @Override
    public void onPassphraseCancelled() {
        // Cancelling the prompt cancels the location's current handler.
        owner.handler.onCancel();
    }

    @Override
    public void onPassphraseEntered(String passphrase) {
        String uid = owner.location.cloudFolderInfo.uid;
        BackupLocation.passphrases.put(uid, passphrase);
        NetworkClient.FetchResourcesRequest request = owner.createRootItem(false);
        // Set on the request directly as well as being stored in the shared map.
        request.passphrase = passphrase;
        NetworkClient.fetchResourceList(request, this.callback);
    }

    public PassphraseRetryListener(BaseLocation owner, NetworkClient.ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }
}
