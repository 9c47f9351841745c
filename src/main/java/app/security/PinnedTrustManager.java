package app.security;

import android.util.Base64;
import android.util.Pair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

/**
 * Checks a server as the platform does, then by PinningConfig: while a pin set is in force the key
 * must match a pin; a key the user accepted passes. A refused key is reported with the key itself as
 * the message, so that accepting the error pins that key.
 */
public final class PinnedTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public PinnedTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        byte[] encodedKey = chain[0].getPublicKey().getEncoded();
        String key = Base64.encodeToString(encodedKey, Base64.NO_WRAP);
        if (PinningConfig.isPinningEnforced()) {
            for (Pair<String, byte[]> pin : PinningConfig.pins) {
                try {
                    if (Arrays.equals(MessageDigest.getInstance(pin.first).digest(encodedKey), pin.second)) {
                        return;
                    }
                } catch (NoSuchAlgorithmException ignored) {
                }
            }
            throw new CertificateException(key);
        }
        if (key.equals(PinningConfig.pinnedKey) || key.equals(PinningConfig.certificateError)) {
            return;
        }
        try {
            delegate.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            throw new CertificateException(key, e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
