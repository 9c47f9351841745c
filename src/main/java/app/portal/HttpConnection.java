/*
 * Wraps one HttpURLConnection for a single request. The constructor opens it with redirects turned
 * off, and setMethod sets the verb and, for the body-carrying codes, opens outputStream. Once the
 * response arrives, getResponseCode, readBody or readErrorBody read the result. For other codes
 * outputStream stays null.
 */
package app.portal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.conflict.ConflictHandlerNames;

public class HttpConnection {
    public HttpURLConnection connection;
    public OutputStream outputStream;

    public HttpConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        this.connection = connection;
        // Redirect responses are returned as they are instead of being followed, so the caller
        // sees the 3xx status itself.
        connection.setInstanceFollowRedirects(false);
    }

    public final void setMethod(int method) throws IOException {
        this.connection.setDoInput(true);
        this.connection.setRequestMethod(ConflictHandlerNames.methodName(method));
        // Methods 1 and 2 carry a request body.
        if (method == 1 || method == 2) {
            this.connection.setDoOutput(true);
            // getOutputStream connects, so any setHeaders call must come before setMethod with
            // code 1 or 2; request properties cannot be changed once the connection is made.
            this.outputStream = this.connection.getOutputStream();
        }
    }

    public String readErrorBody() throws IOException {
        byte[] buffer = new byte[8192];
        InputStream errorStream = this.connection.getErrorStream();
        // An error without a body has no error stream.
        if (errorStream == null) return "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int bytesRead;
        try {
            // The error body is read in 8 KB chunks until read returns -1, and finally closes the
            // stream even if a read throws. The bytes are decoded with the platform default
            // charset.
            while ((bytesRead = errorStream.read(buffer)) >= 0) {
                bos.write(buffer, 0, bytesRead);
            }
        } finally {
            errorStream.close();
        }
        return new String(bos.toByteArray());
    }


    public int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    public byte[] readBody() throws IOException {
        byte[] buffer = new byte[8192];
        // getInputStream throws for error statuses, which is when readErrorBody applies instead; a
        // success body is gathered here in 8 KB chunks.
        InputStream in = this.connection.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = in.read(buffer)) >= 0) {
            bos.write(buffer, 0, bytesRead);
        }
        in.close();
        return bos.toByteArray();
    }

    // Each header is given as "Name:value".
    public HttpConnection setHeaders(String... headers) {
        for (String header : headers) {
            // A split limit of 2 cuts only at the first colon, so "Cookie:a=b:c" sets Cookie to
            // "a=b:c"; each header must contain a colon, or parts[1] does not exist.
            String[] parts = header.split("[:]", 2);
            this.connection.setRequestProperty(parts[0], parts[1]);
        }
        return this;
    }
}
