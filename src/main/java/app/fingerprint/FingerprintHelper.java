/*
 * Wraps the framework FingerprintManager so that a missing fingerprint feature is tolerated.
 * getFingerprintManager returns null when the device lacks the feature, and each instance method
 * checks for that first: both queries then report false, and authenticate returns without starting
 * anything. authenticate translates the package's CryptoHolder and cancellation holder into
 * framework objects. It then registers a FingerprintCallback around the caller's AuthCallback,
 * which receives every later result.
 */
package app.fingerprint;

import androidx.core.os.CancellationSignal;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@Deprecated
public class FingerprintHelper {

    public final Context context;

    public FingerprintHelper(Context context) {
        this.context = context;
    }

    /**
     * Because the feature is checked first, getSystemService is only called on devices that
     * declare fingerprint support, and callers must handle the null return.
     */
    public static FingerprintManager getFingerprintManager(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return context.getSystemService(FingerprintManager.class);
        }
        return null;
    }

    public boolean isEnrolled() {
	    final FingerprintManager fingerprintManager = getFingerprintManager(this.context);
        if (fingerprintManager == null) {
            return false;
        }
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareAvailable() {
	    final FingerprintManager fingerprintManager = getFingerprintManager(this.context);
        if (fingerprintManager == null) {
            return false;
        }
        return fingerprintManager.isHardwareDetected();
    }

    public void authenticate(final CryptoHolder cryptoholder, final int flags,
                             final CancellationSignal cancelHolder, final AuthCallback callback, @SuppressWarnings("unused") final Handler handler) {
	    FingerprintManager.CryptoObject cryptoObject = null;
	    final CancellationSignal cancelSignal;

        // No error or callback is raised on this path, so on a device without the feature the
        // caller's AuthCallback is never invoked.
        final FingerprintManager fingerprintManager = getFingerprintManager(this.context);
        if (fingerprintManager == null) {
            return;
        }

        // The framework signal is created at most once per holder, under the holder's lock, so
        // concurrent calls share one signal. If the holder's a flag is already true, the new
        // signal is cancelled at once. A null holder passes no signal.
        if (cancelHolder != null) {
            Object signal;
            synchronized (cancelHolder) {
                if (cancelHolder.c == null) {
                    CancellationSignal newSignal = new CancellationSignal();
                    cancelHolder.c = newSignal;
                    if (cancelHolder.a) {
                        newSignal.cancel();
                    }
                }
                signal = cancelHolder.c;
            }
            cancelSignal = (CancellationSignal)signal;
        }
        else {
            cancelSignal = null;
        }

        // Picks cipher, then signature, then mac. A null holder, or one with all three fields
        // null, starts authentication without a crypto object.
        if (cryptoholder != null) {
            if (cryptoholder.cipher != null) {
                cryptoObject = new FingerprintManager.CryptoObject(cryptoholder.cipher);
            }
            else if (cryptoholder.signature != null) {
                cryptoObject = new FingerprintManager.CryptoObject(cryptoholder.signature);
            } else if (cryptoholder.mac != null) {
                cryptoObject = new FingerprintManager.CryptoObject(cryptoholder.mac);
            }
        }
        fingerprintManager.authenticate(cryptoObject, cancelSignal, flags,
                new FingerprintCallback(callback), /*handler*/ null);
    }

    public static abstract class AuthCallback {

    }

    /**
     * Each constructor sets one field to its argument and the other two to null, so the
     * fixed-order checks in authenticate and FingerprintCallback find at most one value.
     */
    public static class CryptoHolder {
	    public final Cipher cipher;
	    public final Signature signature;
	    public final Mac mac;

        public CryptoHolder(Signature signature) {
            this.signature = signature;
	        this.cipher = null;
	        this.mac = null;
        }

        public CryptoHolder(Cipher cipher) {
	        this.cipher = cipher;
	        this.signature = null;
	        this.mac = null;
        }

        public CryptoHolder(Mac mac) {
            this.mac = mac;
	        this.cipher = null;
	        this.signature = null;
        }
    }
}
