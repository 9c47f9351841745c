/*
 * Checks an entered passcode in the background and returns a Boolean for PasscodeVerifyCallback.
 * The branch depends on a byte-array extra on the activity's launch intent. With no extra, the
 * passcode's hash is compared to the stored hash. With the extra, it serves as the salt to derive
 * a password-based key that unwraps a key kept in a key store file; a successful unwrap puts that
 * key on the caller's intent and refreshes the stored hash.
 */
package app.passcode;

import android.content.Intent;

import com.melterio.settings.passcode.PasscodeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.async.AsyncHelper;
public final class PasscodeVerifyTask implements AsyncHelper.BackgroundCallable {
    public final PasscodeActivity.LoginState owner;
    public final String password;
    public final Intent intent;

    public PasscodeVerifyTask(PasscodeActivity.LoginState loginState, String passcodeText, Intent intent) {
        owner = loginState;
        password = passcodeText;
        this.intent = intent;
    }

    @Override
    public final Object call() {
        PasscodeActivity.LoginState loginState = owner;
        String passcodeText = password;
        Intent intent = this.intent;
        byte[] byteArrayExtra = loginState.activity.getIntent().getByteArrayExtra("__");
        // Without a salt, compare against the stored passcode hash
        if (byteArrayExtra == null) {
            return Boolean.valueOf(PasscodeActivity.hashPasscode(loginState.activity, passcodeText).equals(loginState.activity.preferences.getString("______________", "")));
        }
        // With a salt, the passcode must unwrap the key held in the local key store
        try {
            // The key store is read from sec/store under the app's files directory when that file
            // exists; otherwise an empty store is initialised, getKey then finds no entry, and the
            // call on key throws into the catch.
            KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
            File file = new File(loginState.activity.getFilesDir(), "sec/store");
            if (file.exists()) {
                try (FileInputStream input = new FileInputStream(file)) {
                    instance.load(input, null);
                }
            } else {
                instance.load(null);
            }
            Key key = instance.getKey("SNE_KEY", null);
            // Derivation uses 1000 iterations and a 256-bit key length, and the same algorithm
            // name drives the key factory, the cipher and the unwrapped key's type, so all three
            // must stay in step.
            PBEKeySpec pBEKeySpec = new PBEKeySpec(passcodeText.toCharArray(), byteArrayExtra, 1000, 256);
            SecretKey generateSecret = SecretKeyFactory.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC").generateSecret(pBEKeySpec);
            Cipher instance2 = Cipher.getInstance("PBEWITHSHA256AND256BITAES-CBC-BC");
            instance2.init(Cipher.UNWRAP_MODE, generateSecret);
            // A wrong passcode derives a different key, so unwrap throws and the catch returns
            // FALSE; nothing is written to the intent or preferences in that case.
            intent.putExtra("_", (SecretKey) instance2.unwrap(key.getEncoded(), "PBEWITHSHA256AND256BITAES-CBC-BC", Cipher.SECRET_KEY));
            // The hash is stored only after a successful unwrap, so a later launch without salt
            // compares against the hash of the last passcode that unlocked the key.
            loginState.activity.preferences.edit().putString("______________", PasscodeActivity.hashPasscode(loginState.activity, passcodeText)).apply();
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
