/*
 * A shared stateless instance that posts to the logout endpoint with the session cookie, parses
 * the reply with RawResponseParser and passes null as the callback.
 */
package app.portal;

public final class LogoutTask implements Runnable {
    public static final LogoutTask INSTANCE = new LogoutTask();

    @Override
    public void run() {
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api/logout");
        request.method = 1;
        request.addSessionCookie();
        NetworkClient.sendWithCallback(request, RawResponseParser.INSTANCE, null);
    }
}
