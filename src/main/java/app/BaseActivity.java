/*
 * Shared base for the app's activities: onCreate registers a connectivity callback that keeps
 * NetworkClient.ready and the activity's availability flag in step with Wi-Fi or cellular
 * transport, and onDestroy unregisters it. onStart, for any activity that is not a
 * PasscodeActivity, opens the passcode screen through unlockLauncher when the stored lock flag is
 * set and not bypassed. The other methods build confirmation, progress and passphrase dialogs and
 * hand the user's choice to listener classes that start network operations. They also load
 * credentials into NetworkClient, fetch navigation roots into preferences and ShareUtils, and wipe
 * local state on reset. Much of this state is static, so it is shared by every activity in the
 * process.
 */
package app;

import android.annotation.SuppressLint;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melterio.networks.android.R;
import com.melterio.settings.passcode.PasscodeActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.security.KeyStore;

import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.portal.TaskStatusFollower;
import app.prefs.AppStorage;
import app.prefs.FilePrefs;
import app.thumbs.CacheConfig;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import app.upload.LocalFileStore;
import app.upload.UploadQueue;
import app.upload.UploadRegistry;
import app.util.ShareUtils;
import app.concurrent.AppExecutors;
import filelist.FileListFragment;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity
        extends AppCompatActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so it applies to every activity. When true, isPasscodeUnlocked reports unlocked
     * whatever the stored flag says.
     */
    public static boolean passcodeBypassed = false;
    public ActivityResultLauncher<Intent> unlockLauncher;
    /**
     * Static; onStart sets it to false for every activity that is not a PasscodeActivity, before
     * the lock check.
     */
    public static boolean passcodeRequired = true;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the same instance must
     * be kept for the unregister call.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager connectivityManager;
    /**
     * Last connectivity state this activity has seen. It is set in onCreate, and
     * onNetworkStateChanged compares against it to decide whether to post a UI update.
     */
    public boolean networkAvailable;

    /**
     * Returns the builder without showing it, so callers can add to it first. The bar is padded by
     * R.dimen.sideMargin on all four sides and made indeterminate, and the dialog cannot be
     * cancelled by back or outside taps.
     */
    public AlertDialog.Builder buildProgressDialog(ProgressBar progressBar) {
        var padding = getResources().getDimensionPixelSize(R.dimen.sideMargin);
        progressBar.setPadding(padding, padding, padding, padding);
        progressBar.setIndeterminate(true);
        var builder = new AlertDialog.Builder(this);
        builder.setView(progressBar);
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Called from the ConnectivityManager callback thread, so the UI update is posted to the main
     * thread. NetworkClient.ready is refreshed on every call, but the runnable is posted only when the
     * result differs from the field.
     */
    public final void onNetworkStateChanged() {
        var networkAvailable = isNetworkConnected();
        NetworkClient.ready = networkAvailable;
        if (networkAvailable != this.networkAvailable)
            AppExecutors.post(new ConnectionStateRunnable(this, networkAvailable));
    }

    /**
     * Resets local app state and removes the keystore entries; the host, theme and passcode settings are kept.
     */
    @SuppressLint("ApplySharedPref")
    public void resetAppData() {
        // Replaces the shared view pool with a fresh one capped at 20 recycled views each for view
        // types 0 and 4, so views from the previous session are not reused.
        FileListFragment.recycledViewPool = new RecyclerView.RecycledViewPool();
        FileListFragment.recycledViewPool.setMaxRecycledViews(0, 20);
        FileListFragment.recycledViewPool.setMaxRecycledViews(4, 20);
        // Clears the cached account, quota, label and avatar values that ShareUtils holds
        // statically.
        ShareUtils.invitationMaxValidity = 0;
        ShareUtils.serverTimeOffset = 0;
        ShareUtils.cachedLabel = null;
        ShareUtils.cachedString = null;
        ShareUtils.userRef = null;
        ShareUtils.showSharedByMe = false;
        ShareUtils.email = null;
        ShareUtils.displayName = null;
        ShareUtils.lastName = null;
        ShareUtils.firstName = null;
        ShareUtils.calculatedQuota = 0;
        ShareUtils.foldersSize = 0L;
        ShareUtils.avatarBitmap = null;
        // Empties the in-memory thumbnail caches.
        MemoryCache.lruQueue.clear();
        MemoryCache.cacheMap.clear();
        ThumbnailCache.bitmaps.clear();
        // Host, theme and one boolean setting are read before clear() so they can be written back
        // afterwards; theme defaults to "system" and the boolean to false.
        var prefs = FilePrefs.instance;
        var host = prefs.getString("-----_", null);
        var theme = prefs.getString("____________________", "system");
        var hasWebSso = prefs.getBoolean("__________________", false);
        // Everything is cleared here, so the edit further down starts from nothing and puts back
        // only the values saved above.
        prefs.edit().clear().apply();
        // Cancels any job scheduled under id 1337.
        var js = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.cancel(1337);
        // Drops the local item list, the upload queues and the upload registry.
        LocalFileStore.items.clear();
        UploadQueue.recent.clear();
        UploadQueue.uploading.clear();
        UploadQueue.uploadItems.clear();
        UploadRegistry.activityItems.clear();
        // Clears both AppStorage stores at their own directories, and in between passes null to
        // the log byte writer.
        AppStorage.cache.clear(AppStorage.cache.getDirectory());
        LogUtil.writeLogBytes(null);
        AppStorage.files.clear(AppStorage.files.getDirectory());
        CacheConfig.thumbnailEntries.clear();
        // Removes two entries from the Android keystore. Any failure, including loading the store,
        // is rethrown unchecked, and then the host, boolean and theme below are not restored.
        try {
            var ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            ks.deleteEntry("__");
            ks.deleteEntry("___");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        var editor = prefs.edit();
        if (host != null)
            editor.putString("-----_", host);
        if (hasWebSso)
            editor.putBoolean("__________________", true);
        // A managed-configuration passcodeLength above 4 is capped at 12 and stored; 4 or less,
        // including the default of 4, stores nothing. For example, 20 stores 12 and 6 stores 6.
        var restrictionsManager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        var appRestrictions = restrictionsManager.getApplicationRestrictions();
        int passcodeLength = appRestrictions.getInt("passcodeLength", 4);
        if (passcodeLength > 4) {
            passcodeLength = Math.min(passcodeLength, 12);
            editor.putInt("___________________________-", passcodeLength);
        }
        // The theme is always written back, as "system" when the key was absent before the reset.
        editor.putString("____________________", theme).apply();
    }

    /**
     * Shows a non-cancelable dialog with a single positive button that runs callback through
     * RunOnClickListener.
     */
    public void showConfirmDialog(int title, int message, int buttonText, Runnable callback) {
        var builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new RunOnClickListener(callback));
        builder.setCancelable(false); // Force user to choose
        builder.show();
    }

    /**
     * With one item, its name appears in the message; with more, the count is shown, so 3 items
     * give the multi-delete text with "3". An empty array throws on items[0]. Delete is the
     * neutral button and hands everything to DeleteConfirmListener; Cancel only closes the dialog.
     */
    public void confirmDelete(FileEntry[] items, String location, Runnable successCallback, Runnable failureCallback) {
        var count = items.length;
        var message = count > 1 ? getString(R.string.confirmMultiDeleteMsg, "" + count)
                : getString(R.string.confirmDeleteMsg, items[0].name);
        var builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setNeutralButton(R.string.delete, new DeleteConfirmListener(this, items, location, successCallback, count, failureCallback));
        builder.show();
    }

    /**
     * Runs a TaskStatusFollower for taskId on AppExecutors.main. The one-element array is shared
     * by the progress dialog's dismiss listener and the ServerTaskHandler, so both see the same
     * running flag. taskFollowerCallback goes to that dismiss listener.
     */
    public void followTask(String taskId, NetworkClient.UserCommand command, NetworkClient.ProgressCallback progressCallback, Runnable taskFollowerCallback) {
        LogUtil.log(TAG, "followTask");
        var running = new boolean[]{true}; // Shared accessor
        progressCallback.progressDialog.setOnDismissListener(new RunOnDismissListener(running, taskFollowerCallback));
        var taskHandler = new ServerTaskHandler(this, command, progressCallback, running);
        AppExecutors.main.execute(new TaskStatusFollower(taskId, taskHandler));
    }

    /**
     * Follows one server task for followTask: the command it runs, the progress dialog it updates
     * and the flag that tells whether it still runs.
     */
    public static class ServerTaskHandler implements NetworkClient.ApiHandler {
        public final BaseActivity activity;
        public final NetworkClient.UserCommand command;
        public final NetworkClient.ProgressCallback holder;
        /**
         * The same array as followTask's running flag, not a copy, so writes here are seen by the
         * dismiss listener holding it.
         */
        public final boolean[] handled;

        public ServerTaskHandler(BaseActivity activity, NetworkClient.UserCommand command, NetworkClient.ProgressCallback holder, boolean[] handled) {
            this.activity = activity;
            this.command = command;
            this.holder = holder;
            this.handled = handled;
        }

        /**
         * The shared flag is set to false before the dialog is dismissed, so any dismiss listener
         * reading it sees false. The message is shown as a toast.
         */
        @Override
        public void onError(String message) {
            handled[0] = false;
            CustomToast.makeToast(activity, message).show();
            holder.progressDialog.dismiss();
        }
    }

    /**
     * Asks the user to confirm leaving the given shares.
     *
     * @param itemsToLeave        list of shares to be removed
     * @param operationOnComplete the code to execute after successfully removing the shares to leave
     */
    public void confirmLeaveShare(@NonNull FileEntry[] itemsToLeave, Runnable operationOnComplete) {
        // Title and message depend on the count. One item names it and says folder or file from
        // item.folder; any other count puts the count in the title, so an empty array takes the
        // multiple branch with count 0.
        String title, message;
        if (itemsToLeave.length == 1) {
            var item = itemsToLeave[0];
            title = getString(R.string.leaveSharedItemTitle, item.name);
            message = getString(R.string.leaveSharedItemMessage, getString(item.folder ? R.string.folder : R.string.file));
        } else {
            title = getString(R.string.leaveMultipleSharedItemTitle, itemsToLeave.length);
            message = getString(R.string.leaveSharedMultipleItemsMessage);
        }
        var builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        // Leave is the neutral button; LeaveShareConfirmListener receives the items and the
        // completion callback.
        builder.setNeutralButton(R.string.leaveButton, new LeaveShareConfirmListener(this, itemsToLeave, operationOnComplete));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Returns true when host, user or password is missing, meaning not logged in. In that case a
     * dialog is shown and its dismissal goes to ExitOnDismissListener. False means all three are
     * present and have been loaded into NetworkClient.
     */
    public boolean ensureLoggedIn() {
        var prefs = FilePrefs.instance;
        var host = prefs.getString("-----_", null);
        var user = prefs.getString("---___", null);
        var password = prefs.getString("----__", null);
        // The NetworkClient fields are assigned even when null, so credentials left from earlier are
        // always overwritten.
        NetworkClient.host = host;
        NetworkClient.username = user;
        NetworkClient.password = password;
        if (host == null || user == null || password == null) {
            var dialogCallback = new ExitOnDismissListener(this);
            var builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notLoggedIn);
            builder.setMessage(R.string.pleaseLoginMsg);
            builder.setOnDismissListener(dialogCallback);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            return true;
        } else
            return false;
    }

    /**
     * OK passes the field and callback to TextInputConfirmListener, and Cancel goes to
     * CallbackClickListener. The hint includes itemName, and the layout gets start and end padding
     * of sixteen times R.dimen.oneDp.
     */
    public void showPassphraseDialog(String itemName, PassphraseListener callback) {
        var passphraseLayout = new TextInputLayout(this, null);
        var passphraseField = new TextInputEditText(this, null);
        passphraseField.setHint(getString(R.string.passphraseRequiredText, itemName));
        passphraseField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        var oneDp = getResources().getDimensionPixelSize(R.dimen.oneDp);
        var padding = oneDp * 16;
        passphraseLayout.setPaddingRelative(padding, 0, padding, 0);
        passphraseLayout.addView(passphraseField);
        passphraseLayout.setPasswordVisibilityToggleEnabled(true);

        var builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.passphrase);
        builder.setView(passphraseLayout);
        builder.setPositiveButton(R.string.ok, new TextInputConfirmListener(callback, passphraseField));
        builder.setNegativeButton(R.string.cancel, new CallbackClickListener(callback));
        builder.show();
    }

    /**
     * Clears the three stored navigation entries first, so a failed request leaves them null
     * rather than stale. It then builds a quick-navigation fetch for the webdav root, converts its
     * JSON to XML and sends it with the session cookie.
     */
    public void requestNavigationItems() throws IOException, JSONException {
        LogUtil.log(TAG, "requestNavigationItems");
        var prefs = FilePrefs.instance;
        prefs.edit()
                .putString("_________________________", null)
                .putString("_______________________", null)
                .putString("______________________", null)
                .apply();
        var fetchUserRequest = new NetworkClient.FetchResourcesRequest("/ServicesPortal/webdav");
        fetchUserRequest.quickNavigationPane = true;
        var xmlRequest = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        xmlRequest.addSessionCookie();
        xmlRequest.method = 1;
        xmlRequest.setXmlContentType();
        xmlRequest.setBody(ShareUtils.jsonObjectToXml(fetchUserRequest.toJson()));
        var reply = NetworkClient.sendRequest(xmlRequest);
        var content = new String(reply.body);
        var payload = new JSONObject(content);
        // Cleared before parsing, so a reply lacking UsersContainer or SharedContainer leaves them
        // null; rootPath is not cleared and keeps its old value in that case.
        ShareUtils.cachedString = null;
        ShareUtils.cachedLabel = null;
        var editor = prefs.edit();
        var items = payload.getJSONArray("items");
        // Items with other scopes are ignored, and a later item with the same scope overwrites an
        // earlier one. A missing scope key throws JSONException before editor.apply, so none of
        // the puts are saved.
        for (var i = 0; i < items.length(); i++) {
            var item = items.getJSONObject(i);
            var scope = item.getString("scope");
            String value;
            switch (scope) {
                case "UsersContainer" -> {
                    value = item.toString();
                    editor.putString("______________________", value);
                    ShareUtils.cachedLabel = item.optString("href", null);
                }
                case "Personal" -> {
                    value = item.toString();
                    editor.putString("_________________________", value);
                    ShareUtils.rootPath = item.optString("href", null);
                }
                case "SharedContainer" -> {
                    value = item.toString();
                    editor.putString("_______________________", value);
                    ShareUtils.cachedString = item.optString("href", null);
                }
            }
        }
        editor.apply();
    }

    /**
     * Resolves colorPrimary from the theme to a resource id and paints the root view with it. This
     * relies on the attribute pointing to a color resource, because resolveThemeAttribute returns
     * only resourceId.
     */
    public void applyPrimaryBackground() {
        var rootView = findViewById(android.R.id.content).getRootView();
        var backgroundResId = resolveThemeAttribute(R.attr.colorPrimary);
        rootView.setBackgroundColor(getColor(backgroundResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the activity starts, as the Activity Result API requires;
        // onStart launches it.
        unlockLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginRedirectCallback(this));
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Initial state is read synchronously, so NetworkClient.ready is set before any callback
        // arrives.
        networkAvailable = isNetworkConnected();
        NetworkClient.ready = networkAvailable;
        // A request with no filters. On each onAvailable and onLost, the state is recomputed from
        // the active network, not from the network passed in.
        var defaultRequest = new NetworkRequest.Builder().build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                onNetworkStateChanged();
            }

            @Override
            public void onLost(@NonNull Network network) {
                onNetworkStateChanged();
            }
        };
        connectivityManager.registerNetworkCallback(defaultRequest, networkCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Storage permission request
        if (requestCode == 24)
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                var builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.storagePermissionNoPermission);
                builder.setMessage(R.string.storagePermissionRationale);
                builder.setPositiveButton(R.string.ok, new StoragePermissionListener(this));
                builder.setNeutralButton(R.string.cancel, null);
                builder.setOnDismissListener(new FinishOnDismissListener(this));
                builder.show();
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        // PasscodeActivity is skipped, so it does not launch itself.
        if (!(this instanceof PasscodeActivity)) {
            BaseActivity.passcodeRequired = false;
            if (!isPasscodeUnlocked()) {
                var intent = new Intent(this, PasscodeActivity.class);
                // The result is delivered to LoginRedirectCallback through unlockLauncher.
                unlockLauncher.launch(intent, null);
            }
        }
    }

    /**
     * Returns only the resource id the attribute resolves to, following references; callers then
     * load it, for example with getColor.
     */
    public int resolveThemeAttribute(int attributeId) {
        var typedValue = new TypedValue();
        getTheme().resolveAttribute(attributeId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * True only for Wi-Fi or cellular transport. Null capabilities give false, and Ethernet or
     * other transports count as not connected.
     */
    public final boolean isNetworkConnected() {
        var network = connectivityManager.getActiveNetwork();
        var capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    /**
     * Unlocked when bypassed or when the stored flag is false or absent; only a stored true with
     * no bypass makes onStart show the passcode screen.
     */
    public boolean isPasscodeUnlocked() {
        return BaseActivity.passcodeBypassed || !FilePrefs.instance.getBoolean("-_____", false);
    }

    /**
     * Empty by default; subclasses may override it.
     */
    public void onConnectivityChanged(boolean available) {
    }

    /**
     * Uses the window token of the given view, so the view must be attached to a window; flags 0
     * hides the keyboard however it was shown.
     */
    public void hideKeyboard(View view) {
        var imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the callback would keep this
        // activity referenced after it is destroyed.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /**
     * onCancel does nothing by default, so implementers need only handle the entered passphrase.
     */
    public interface PassphraseListener {
        void onPassphraseEntered(String enteredPassphrase);

        default void onCancel() {
        }
    }
}
