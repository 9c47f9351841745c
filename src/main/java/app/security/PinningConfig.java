package app.security;

import android.util.Pair;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * What the app trusts beside the platform's trust store: a server key the user accepted (pinnedKey,
 * or certificateError in this run), a host whose name mismatch the user accepted (pinnedHost, or
 * acceptedHost in this run), and an optional pin set that, until it expires, only lets keys through
 * whose digest it holds.
 */
public final class PinningConfig {

    public static String pinnedKey;
    public static String pinnedHost;
    public static String acceptedHost;
    public static String certificateError;
    public static long expiration;
    /** digest algorithm and the digest of the server's public key */
    public static Pair<String, byte[]>[] pins;

    private PinningConfig() {}

    public static boolean isPinningEnforced() {
        return pins != null && System.currentTimeMillis() < expiration;
    }

    /** Hands out the delegate's sockets with TLS 1.2 and 1.3 enabled where supported. */
    public static class PinnedSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory delegate;

        public PinnedSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private static Socket enableTls(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket ssl = (SSLSocket) socket;
                List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
                List<String> wanted = new ArrayList<>();
                for (String protocol : new String[]{"TLSv1.2", "TLSv1.3"}) {
                    if (supported.contains(protocol)) wanted.add(protocol);
                }
                if (!wanted.isEmpty()) ssl.setEnabledProtocols(wanted.toArray(new String[0]));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTls(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTls(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTls(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
