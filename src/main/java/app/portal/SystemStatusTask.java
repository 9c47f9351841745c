package app.portal;

/**
 * Works with <b>NetworkClient</b>: requests the global system status.
 * @see #run()
 */
public final class SystemStatusTask implements Runnable {
    public final NetworkClient.ResponseCallback callback;

    public SystemStatusTask(NetworkClient.ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        NetworkClient.ResponseCallback callback = this.callback;
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        // Only type and name are sent; this command takes no param element. The reply goes through
        // SystemStatusParser.
        String value = "<obj >" +
                "<att id=\"type\"><val>user-defined</val></att>" +
                "<att id=\"name\"><val>getGlobalSystemStatus</val></att>" +
                "</obj>";
        request.setBody(value);
        NetworkClient.sendWithCallback(request, SystemStatusParser.INSTANCE, callback);
    }
}
