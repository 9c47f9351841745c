/*
 * Sets up process-wide static state once, when the application process starts. The cache and files
 * root paths are assigned first, because every later step reads or writes through AppStorage.
 * onCreate then opens the log stream and installs the default HTTPS socket factory and hostname
 * verifier. Next it reloads the folder cache, offline items, upload queue, shortcuts and activity
 * entries from JSON files into static collections. Stored preferences then supply the network
 * credentials, passcode length, pinning target and night mode, and pins are read from an asset. A
 * component callback finally handles memory trims and low memory.
 */
package app;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.Pair;

import androidx.appcompat.app.AppCompatDelegate;

import com.melterio.networks.android.R;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.cache.CacheEntry;
import app.files.cache.ItemInfo;
import app.concurrent.AppExecutors;
import app.files.model.FileEntry;
import app.log.LogUtil;
import app.portal.NetworkClient;
import app.prefs.AppStorage;
import app.prefs.FilePrefs;
import app.security.CertHostnameVerifier;
import app.security.PinnedTrustManager;
import app.security.PinningConfig;
import app.shortcuts.ShortcutStore;
import app.theme.ThemeUtil;
import app.thumbs.CacheConfig;
import app.thumbs.MemoryCache;
import app.thumbs.ThumbnailCache;
import app.thumbs.ThumbnailJunkCleaner;
import app.upload.LocalFileStore;
import app.upload.UploadQueue;
import app.upload.UploadRegistry;
import app.util.ShareUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android can only instantiate a concrete subclass of this abstract class; all of the work happens
 * in onCreate.
 */
public abstract class StartupApplication extends Application {

    public static final String TAG = StartupApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        String cacheDirectoryPath = getCacheDir().getPath();
        String filesDirectoryPath = getFilesDir().getPath();
        // These must be set before any AppStorage access below, including the log storage used in
        // the very next step.
        AppStorage.cache.rootPath = cacheDirectoryPath;
        AppStorage.files.rootPath = filesDirectoryPath;

        try {
            AppStorage logStorage = LogUtil.LOG_CACHE;
            File[] files = logStorage.listFiles("_______");
            // The last listed log file is reused while it is under 50 KiB (51,200 bytes);
            // otherwise a new file named with the current time in milliseconds is started. A last
            // file of 40,000 bytes is appended to, while one of 60,000 bytes is not.
            String filename = "_______/" + (files.length > 0 && files[files.length - 1].length() < 50 * 1024 ?  files[files.length - 1].getName() : System.currentTimeMillis() + "");
            File file = new File(logStorage.rootPath, filename);
            // requireNonNull throws if the path has no parent, and the catch below turns that into
            // a log line.
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            LogUtil.LOG_STREAM = logStorage.openOutputStream(file, true);
            LogUtil.log(LogUtil.TAG, "--------------------");
            LogUtil.log(LogUtil.TAG, "init logging");
        } catch (Exception e) {
            // A logging failure is not fatal; startup continues without LOG_STREAM being assigned
            // here.
            LogUtil.log(LogUtil.TAG, "error on initializing the console's output stream: " + e);
        }

        LogUtil.log(BaseActivity.class.getSimpleName(), "onCreate");

        // enable pinning
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificate
            // authorities.
            trustManagerFactory.init((KeyStore) null);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            for (int i = 0; i < trustManagers.length; i++) {
                if (trustManagers[i] instanceof X509TrustManager) {
                    // Each X509 trust manager is replaced in place, so the array handed to the SSL
                    // context carries the wrapped managers; any other kind is kept as it is.
                    trustManagers[i] = new PinnedTrustManager((X509TrustManager) trustManagers[i]);
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(new PinningConfig.PinnedSocketFactory(sslContext.getSocketFactory()));
        } catch (Exception e) {
            // Startup stops here rather than carrying on without the wrapped socket factory.
            throw new RuntimeException(e);
        }
        // Both defaults apply to every HttpsURLConnection created after this point.
        HttpsURLConnection.setDefaultHostnameVerifier(new CertHostnameVerifier());

        AppStorage cacheStorage = AppStorage.cache;
        if (cacheStorage.exists("_")) {
            try {
                // One malformed entry stops the rest of the folder cache from loading. Entries
                // already put stay in CacheConfig.thumbnailEntries.
                JSONObject cacheMap = new JSONObject(new String(cacheStorage.read("_")));

                Iterator<String> it = cacheMap.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject currentEntry = cacheMap.getJSONObject(key);
                    // Each key maps to an object whose root and items are required (a missing one
                    // throws), while hasMore defaults to false and errorType to an empty string.
                    FileEntry root = new FileEntry(currentEntry.getJSONObject("root"));

                    JSONArray listContent = currentEntry.getJSONArray("items");
                    FileEntry[] files = new FileEntry[listContent.length()];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = new FileEntry(listContent.getJSONObject(i));
                    }
                    CacheEntry cacheEntry = new CacheEntry();
                    cacheEntry.root = root;
                    cacheEntry.hasMore = currentEntry.optBoolean("hasMore");
                    cacheEntry.entries = files;
                    cacheEntry.errorType = currentEntry.optString("errorType");
                    CacheConfig.thumbnailEntries.put(key, cacheEntry);
                }
            } catch (Exception e) {
                LogUtil.log(CacheConfig.logTag, "folder cache failed to load, " + e.getMessage());
            }
        }

        try {
            AppStorage fileStorage = AppStorage.files;
            if (!fileStorage.exists("__")) {
                // A missing store is created as an empty object, so later reads find it.
                fileStorage.write("__", "{}".getBytes());
            } else {
                JSONObject object = new JSONObject(new String(fileStorage.read("__")));

                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ItemInfo itemInfo = new ItemInfo(object.getJSONObject(key));
                    LocalFileStore.items.put(key, itemInfo);
                }
                // The index is rebuilt only once every stored item has been put.
                LocalFileStore.rebuildIndex();
            }
        } catch (Exception e) {
            LogUtil.log(LocalFileStore.TAG, "Init exception: " + e.getMessage());
            CustomToast.makeToast(this, getString(R.string.offlineInitError));
        }

        LogUtil.log(UploadQueue.TAG, "init");
        try {
            AppStorage cacheStorage1 = AppStorage.cache;
            JSONObject object1;
            if (cacheStorage1.exists("____")) {
                object1 = new JSONObject(new String(cacheStorage1.read("____")));
            } else {
                // With no saved queue, both lists start empty and nothing is loaded.
                object1 = new JSONObject()
                        .put("recent", new JSONArray())
                        .put("uploading", new JSONArray());
            }

            JSONArray recent = object1.getJSONArray("recent");
            for (int i = 0; i < recent.length(); i++) {
                ItemInfo item = new ItemInfo(recent.getJSONObject(i));
                String path = item.href;
                // addFirst reverses the saved order: saved [a, b, c] gives recent c, b, a, with
                // the last saved item at the head.
                UploadQueue.recent.addFirst(path);
                UploadQueue.uploadItems.put(path, item);
            }

            JSONArray uploading = object1.getJSONArray("uploading");
            for (int i = 0; i < uploading.length(); i++) {
                ItemInfo item = new ItemInfo(uploading.getJSONObject(i));
                String path = item.href;
                // A path listed in both arrays counts as uploading: it leaves recent, and its
                // uploading entry replaces the stored item.
                if (UploadQueue.uploadItems.containsKey(path)) {
                    UploadQueue.recent.remove(path);
                }
                UploadQueue.uploading.add(path);
                UploadQueue.uploadItems.put(path, item);
            }

            AppStorage cacheStorage2 = AppStorage.files;
            JSONObject object2;
            if (!cacheStorage2.exists("____________")) {
                // Upload errors map each key to a message string; an empty object is written when
                // none is stored.
                cacheStorage2.write("____________", "{}".getBytes());
            } else {
                object2 = new JSONObject(new String(cacheStorage2.read("____________")));
                Iterator<String> it = object2.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = object2.getString(key);
                    UploadQueue.uploadErrors.put(key, value);
                }
            }


            // Caps recent plus uploading at 5 by dropping entries from the head of recent,
            // together with their items; uploading entries are never dropped. With 3 recent and 4
            // uploading, two recent entries go (7, then 6) and the loop stops at 5. With 2 recent
            // and 7 uploading, recent empties and the loop ends still above 5.
            while (!UploadQueue.recent.isEmpty() && UploadQueue.recent.size() + UploadQueue.uploading.size() > 5) {
                UploadQueue.uploadItems.remove(UploadQueue.recent.remove());
            }

            // Runs only after the lists have reached their final shape.
            UploadQueue.removeJunk();
        } catch (Exception e) {
            LogUtil.log(UploadQueue.TAG, "init exception: " + e.getMessage());
        }

        // Thumbnail bitmaps and index start empty on every launch; neither is read from disk here.
        ThumbnailCache.bitmaps = new HashMap<>();
        ThumbnailCache.index = new JSONObject();
        if (ThumbnailCache.storage.exists("________/_")) {
            // The cleaner is queued only when that stored entry exists.
            AppExecutors.main.execute(ThumbnailJunkCleaner.INSTANCE);
        }

        LogUtil.log(ShortcutStore.TAG, "init shortcuts manager");
        try {
            AppStorage shortcutStorage = AppStorage.files;
            if (!shortcutStorage.exists("__________")) {
                // Shortcuts are stored as a JSON array of path strings, so the default is an empty
                // array.
                shortcutStorage.write("__________", "[]".getBytes());
            } else {
                JSONArray json = new JSONArray(new String(shortcutStorage.read("__________")));
                for (int i = 0; i < json.length(); i++) {
                    ShortcutStore.shortcutPaths.add(json.getString(i));
                }
            }
        } catch (Exception e) {
            LogUtil.log(ShortcutStore.TAG, "loading shortcut exception: " + e.getMessage());
        }

        LogUtil.log(UploadRegistry.TAG, "init activity manager");
        try {
            AppStorage cacheStorage3 = AppStorage.files;
            if (!cacheStorage3.exists("___________")) {
                cacheStorage3.write("___________", "{}".getBytes());
            } else {
                JSONObject json = new JSONObject(new String(cacheStorage3.read("___________")));
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    FileEntry value = new FileEntry(json.getJSONObject(key));
                    // Activity entries map each key to a FileEntry parsed from its object.
                    UploadRegistry.activityItems.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.log(UploadRegistry.TAG, "loading activity exception: " + e.getMessage());
        }

        // The message comes from resources here because the static exception class has no Context
        // of its own.
        NetworkClient.SessionExpiredException.message = getString(R.string.noConnectivityErrorMessage);

        // Runs on every start, whatever state was left in the cache.
        AppStorage.cache.delete("shared_files");

        FilePrefs prefs = FilePrefs.instance;
        AppStorage storage = AppStorage.files;
        if (storage.exists("______")) {
            String raw = "";
            try {
                raw = new String(storage.read("______"));
                JSONObject json = new JSONObject(raw);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = json.getString(key);
                    prefs.values.put(key, value);
                }
            } catch (Exception e) {
                LogUtil.log(FilePrefs.TAG, "Failed to load prefs");
                // Unlike the other stores, an unreadable preferences file stops startup, since the
                // credentials, pinning and theme below all read from these values.
                throw new RuntimeException(e);
            }
        }

        // Each credential is null when nothing is stored.
        NetworkClient.username = prefs.getString("---___", null);
        NetworkClient.password = prefs.getString("----__", null);
        // The host is also kept in serverAddress for the host-pinning choice further down.
        String serverAddress = NetworkClient.host = prefs.getString("-----_", null);

        // Defaults to 0 when no offset is stored.
        ShareUtils.serverTimeOffset = prefs.getInt("____________________________", 0);

        // Only read while no length is stored, so once a value is written, later managed
        // configuration no longer changes it. A restriction of 16 stores 12, 6 stores 6, and 4 or
        // less stores nothing.
        if (!prefs.contains("___________________________-")) {
            // a managed configuration may ask for a passcode longer than the default of 4, capped at 12
            int passcodeLength = ((RestrictionsManager) getSystemService(RESTRICTIONS_SERVICE))
                    .getApplicationRestrictions().getInt("passcodeLength", 4);
            if (passcodeLength > 4) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("___________________________-", Math.min(passcodeLength, 12));
                editor.apply();
            }
        }

        String key = prefs.getString("_________________________---", null);
        // A stored key takes precedence; the host is pinned only when there is no key and the flag
        // is true.
        if (key != null) {
            PinningConfig.pinnedKey = key;
        } else if (prefs.getBoolean("_________________", false)) {
            PinningConfig.pinnedHost = serverAddress;
        }

        String mode = prefs.getString("____________________", "system");
        int nightMode;
        switch (mode) {
            case "system":
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
            case "dark":
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
            // Any unrecognised mode falls back to light.
            default:
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                break;
        }
        ThemeUtil.setNightMode(nightMode);

        try {
            // Only the root of the assets folder is listed, so the file must sit there.
            if (Arrays.asList(getAssets().list("")).contains("trustedPublicKeys.json")) {
                String content;
                try (InputStream inputStream = getAssets().open("trustedPublicKeys.json")) {
                    // available() only sizes the builder's starting capacity; the loop reads until
                    // the end of the stream.
                    StringBuilder builder = new StringBuilder(inputStream.available());

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) > -1) {
                        builder.append(new String(buffer, 0, read));
                    }

                    content = builder.toString();
                }
                JSONObject json = new JSONObject(content);
                // The date is parsed as midnight in the device's default time zone and kept as
                // epoch milliseconds.
                long expiration = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(json.getString("expiration")).getTime();

                JSONArray pinSet = json.getJSONArray("pin-set");
                Pair<String, byte[]>[] pins = new Pair[pinSet.length()];
                for (int i = 0; i < pinSet.length(); i++) {
                    JSONObject pin = pinSet.getJSONObject(i);
                    // Each pin pairs its digest string with the Base64-decoded key bytes; any
                    // malformed entry throws into the catch below.
                    pins[i] = new Pair<>(pin.getString("digest"), Base64.decode(pin.getString("key"), Base64.DEFAULT));
                }

                // Both fields are assigned only after every pin has parsed, so a failure leaves
                // the earlier PinningConfig values unchanged.
                PinningConfig.expiration = expiration;
                PinningConfig.pins = pins;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, "error: " + e);
        }

        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // Levels of TRIM_MEMORY_UI_HIDDEN and above start the passcode timer, but only
                // after the passcode was bypassed; each such trim starts a new thread.
                if (level >= TRIM_MEMORY_UI_HIDDEN && BaseActivity.passcodeBypassed) {
                    BaseActivity.passcodeRequired = true;
                    LogUtil.log(BaseActivity.TAG, "passcode timer starts");
                    Thread thread = new Thread(PasscodeTimerTask.INSTANCE);
                    thread.start();
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {}

            @Override
            public void onLowMemory() {
                // The queue and the map are cleared together so the memory cache stays consistent.
                MemoryCache.lruQueue.clear();
                MemoryCache.cacheMap.clear();
            }
        });
    }
}
