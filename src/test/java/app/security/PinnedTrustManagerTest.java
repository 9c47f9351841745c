/*
 * Exercises PinnedTrustManager, which wraps the platform X509TrustManager, against the certificate
 * in the portal.p12 test resource, while the test sets PinningConfig's static fields directly.
 * With no accepted key the check fails, and the exception message is the key in Base64; once
 * pinnedKey holds that string, the check passes. A pin set counts only while expiration is in the
 * future, and then only a matching SHA-256 digest of the encoded public key passes, whatever
 * pinnedKey says. reset runs before and after each test so those statics don't leak.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The trust rules the connection to a portal rests on: accepted keys, pin sets and their expiry. */
@RunWith(RobolectricTestRunner.class)
public class PinnedTrustManagerTest {

    private static X509Certificate[] portalChain() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The store's first certificate becomes a one-element chain.
        try (InputStream in = PinnedTrustManagerTest.class.getResourceAsStream("/portal.p12")) {
            store.load(in, "stubportal".toCharArray());
        }
        return new X509Certificate[]{(X509Certificate) store.getCertificate(store.aliases().nextElement())};
    }

    private static PinnedTrustManager platformBacked() throws Exception {
        // A null KeyStore makes the factory use the platform's default trust store, which the
        // refusal below shows the portal certificate does not pass.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return new PinnedTrustManager((X509TrustManager) factory.getTrustManagers()[0]);
    }

    @Before
    @After
    public void reset() {
        PinningConfig.pinnedKey = PinningConfig.certificateError = null;
        PinningConfig.pins = null;
        PinningConfig.expiration = 0;
    }

    @Test
    public void anAcceptedKeyPassesAndAPinSetInForceDecides() throws Exception {
        X509Certificate[] chain = portalChain();
        PinnedTrustManager manager = platformBacked();
        byte[] key = chain[0].getPublicKey().getEncoded();
        // NO_WRAP keeps the Base64 on one line so it matches the exception message exactly.
        String encoded = Base64.encodeToString(key, Base64.NO_WRAP);

        // unknown: refused, with the key as the message that accepting it stores
        CertificateException refused = assertThrows(CertificateException.class, () -> manager.checkServerTrusted(chain, "RSA"));
        assertEquals(encoded, refused.getMessage());

        PinningConfig.pinnedKey = encoded;
        manager.checkServerTrusted(chain, "RSA");

        // a pin set in force overrides the accepted key: only a pinned digest passes
        PinningConfig.expiration = System.currentTimeMillis() + 60_000;
        // A digest that is not the key's: the check fails even though pinnedKey is set.
        PinningConfig.pins = new Pair[]{new Pair<>("SHA-256", new byte[32])};
        assertTrue(PinningConfig.isPinningEnforced());
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(chain, "RSA"));
        // The pin is the SHA-256 of the same encoded public key bytes whose Base64 form is
        // pinnedKey.
        PinningConfig.pins = new Pair[]{new Pair<>("SHA-256", MessageDigest.getInstance("SHA-256").digest(key))};
        manager.checkServerTrusted(chain, "RSA");

        // an expired pin set is no longer in force
        PinningConfig.pins = new Pair[]{new Pair<>("SHA-256", new byte[32])};
        // One millisecond in the past ends the pin set, so the check falls back to pinnedKey,
        // which still passes.
        PinningConfig.expiration = System.currentTimeMillis() - 1;
        manager.checkServerTrusted(chain, "RSA");
    }
}
