package app.portal;

/**
 * Works with <b>PortalApi</b>: requests the global system status.
 * @see #run()
 */
public final class SystemStatusTask implements Runnable {
    public final PortalApi.ResponseCallback callback;

    public SystemStatusTask(PortalApi.ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        PortalApi.ResponseCallback callback = this.callback;
        PortalApi.ApiRequest request = new PortalApi.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;
        // Only type and name are sent; this command takes no param element. The reply goes through
        // ProfileJsonParser.
        String value = "<obj >" +
                "<att id=\"type\"><val>user-defined</val></att>" +
                "<att id=\"name\"><val>getGlobalSystemStatus</val></att>" +
                "</obj>";
        request.setBody(value);
        PortalApi.sendWithCallback(request, ProfileJsonParser.INSTANCE, callback);
    }
}
