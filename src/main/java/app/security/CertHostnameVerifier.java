package app.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** The platform's host name check, except for the host whose mismatch the user accepted. */
public final class CertHostnameVerifier implements HostnameVerifier {

    private final HostnameVerifier delegate = HttpsURLConnection.getDefaultHostnameVerifier();

    private static boolean matches(String hostname, String address) {
        // Only the text before the first colon is compared, so a stored value with a port, such as
        // host:8443, matches host. A null address never matches.
        return address != null && hostname.equalsIgnoreCase(address.split(":")[0]);
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Because of short-circuiting, the platform verifier runs only when neither stored host
        // matches.
        return matches(hostname, PinningConfig.acceptedHost) || matches(hostname, PinningConfig.pinnedHost)
                || delegate.verify(hostname, session);
    }
}
