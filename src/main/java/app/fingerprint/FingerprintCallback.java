package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import app.biometric.q_2;
import app.biometric.r_2;
import app.biometric.t_2;

import t0.n_2;

/**
 * Adapts framework fingerprint events onto the given AuthCallback. Every handler casts it to
 * p.a_2, so any other subtype fails with ClassCastException.
 */
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    public final FingerprintHelper.AuthCallback mCallback;

    public FingerprintCallback(FingerprintHelper.AuthCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        ((p.a_2) mCallback).a.c.a(errMsgId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        ((p.a_2) mCallback).a.c.b();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        t_2.b_2 listener = (t_2.b_2) ((p.a_2) mCallback).a.c;
        // Help text is dropped when listener.a.get() returns null.
        if (listener.a.get() != null) {
            t_2 model = listener.a.get();
            // model.s is created on the first help message and reused afterwards.
            if (model.s == null) {
                model.s = new n_2<>();
            }
            t_2.o(model.s, helpString);
        }
    }

    @Override
    public void onAuthenticationSucceeded(
            final FingerprintManager.AuthenticationResult result) {

        // Stays null when authentication ran without a crypto object, so q_2 then receives a null
        // r_2.
        FingerprintHelper.CryptoHolder cryptoObject = null;
        final FingerprintManager.CryptoObject cryptoObjectApi = result.getCryptoObject();
        if (cryptoObjectApi != null) {
            cryptoObject = createCryptoObject(cryptoObjectApi);
        }
        final p.a_2 provider = (p.a_2) mCallback;
        r_2 resultCrypto = null;
        // The first non-null of cipher, signature and mac wins.
        if (cryptoObject != null) {
            if (cryptoObject.cipher != null) {
                resultCrypto = new r_2(cryptoObject.cipher);
            } else if (cryptoObject.signature != null) {
                resultCrypto = new r_2(cryptoObject.signature);
            } else if (cryptoObject.mac != null) {
                resultCrypto = new r_2(cryptoObject.mac);
            }
        }
        provider.a.c.c(new q_2(resultCrypto, 2));
    }

    /**
     * Returns null when the framework object carries none of the three.
     */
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
        return null;
    }
}
