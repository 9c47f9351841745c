/*
 * Turns framework fingerprint callbacks into calls on the wrapped AuthCallback's listener chain.
 * Errors and failures are forwarded directly, and help text goes into a live-data slot on the view
 * model while that model can still be reached. On success, the framework crypto object is
 * re-wrapped as a FingerprintHelper.CryptoHolder and then as a BiometricPrompt.CryptoObject before
 * the result is passed on.
 */
package app.fingerprint;

import androidx.biometric.AuthenticationCallbackProvider;
import android.hardware.fingerprint.FingerprintManager;

import androidx.biometric.BiometricPrompt;

import androidx.biometric.BiometricViewModel;
import androidx.lifecycle.MutableLiveData;
/**
 * Adapts framework fingerprint events onto the given AuthCallback. Every handler casts it to
 * AuthenticationCallbackProvider, so any other subtype fails with ClassCastException.
 */
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    public final FingerprintHelper.AuthCallback mCallback;

    public FingerprintCallback(FingerprintHelper.AuthCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        ((AuthenticationCallbackProvider) mCallback).a.c.a(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        ((AuthenticationCallbackProvider) mCallback).a.c.b();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help events also require the chained listener to be a
        // BiometricViewModel.CallbackListener, and the help text is dropped whenever
        // listener.a.get() returns null.
        BiometricViewModel.CallbackListener listener = (BiometricViewModel.CallbackListener) ((AuthenticationCallbackProvider) mCallback).a.c;
        if (listener.a.get() != null) {
            BiometricViewModel model = listener.a.get();
            // s is created lazily on the first help message, so it is never null when handed to
            // BiometricViewModel.o.
            if (model.s == null) {
                model.s = new MutableLiveData<>();
            }
            BiometricViewModel.o(model.s, helpString);
        }
    }

    /**
     * Success goes through two conversions, framework object to CryptoHolder and then CryptoHolder
     * to BiometricPrompt.CryptoObject, and each conversion checks cipher, then signature, then
     * mac.
     */
    @Override
    public void onAuthenticationSucceeded(
            final FingerprintManager.AuthenticationResult result) {

        // Stays null when authentication ran without a crypto object, so BiometricPrompt.AuthenticationResult then receives a null
        // BiometricPrompt.CryptoObject.
        FingerprintHelper.CryptoHolder cryptoObject = null;
        final FingerprintManager.CryptoObject cryptoObjectApi = result.getCryptoObject();
        if (cryptoObjectApi != null) {
            cryptoObject = createCryptoObject(cryptoObjectApi);
        }
        final AuthenticationCallbackProvider provider = (AuthenticationCallbackProvider) mCallback;
        BiometricPrompt.CryptoObject resultCrypto = null;
        // createCryptoObject only wraps a non-null value, so whenever cryptoObject is non-null
        // exactly one of these branches matches.
        if (cryptoObject != null) {
            if (cryptoObject.cipher != null) {
                resultCrypto = new BiometricPrompt.CryptoObject(cryptoObject.cipher);
            } else if (cryptoObject.signature != null) {
                resultCrypto = new BiometricPrompt.CryptoObject(cryptoObject.signature);
            } else if (cryptoObject.mac != null) {
                resultCrypto = new BiometricPrompt.CryptoObject(cryptoObject.mac);
            }
        }
        provider.a.c.c(new BiometricPrompt.AuthenticationResult(resultCrypto, 2));
    }

    private FingerprintHelper.CryptoHolder createCryptoObject(final FingerprintManager.CryptoObject cryptoObject) {
        if (cryptoObject.getCipher() != null) {
            return new FingerprintHelper.CryptoHolder(cryptoObject.getCipher());
        }
        if (cryptoObject.getSignature() != null) {
            return new FingerprintHelper.CryptoHolder(cryptoObject.getSignature());
        }
        if (cryptoObject.getMac() != null) {
            return new FingerprintHelper.CryptoHolder(cryptoObject.getMac());
        }
        // Reached when the framework object holds no cipher, signature or mac; the success handler
        // then reports a null crypto object.
        return null;
    }
}
