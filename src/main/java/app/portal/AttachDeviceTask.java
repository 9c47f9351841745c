/*
 * Builds and sends one attachMobileDevice command. run() copies the four fields, chooses a users
 * path that includes the user id only when one is given, and fills an XML body with the server
 * host, the WLAN MAC address, the password, the SSO code and the device model. It then hands the
 * request with JsonObjectDecoder to NetworkClient.sendWithCallback, which delivers the outcome to
 * the stored callback. No session cookie is added, unlike the tasks that post to
 * ServicesPortal/api.
 */
package app.portal;

import android.os.Build;

import app.util.ShareUtils;

/**
 * Works with <b>NetworkClient</b>: sends the {@code "attachMobileDevice"} command
 * for this device, with the parameters built in {@link #run()}.
 * @see #run()
 */
public final class AttachDeviceTask implements Runnable {
    public final String userId;
    public final String password;
    public final String ssoCode;
    public final NetworkClient.ResponseCallback callback;

    public AttachDeviceTask(String userId, String password, String ssoCode, NetworkClient.ResponseCallback callback) {
        this.userId = userId;
        this.password = password;
        this.ssoCode = ssoCode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String userId = this.userId;
        String password = this.password;
        String ssoCode = this.ssoCode;
        NetworkClient.ResponseCallback callback = this.callback;
        // A null userId gives the path "ServicesPortal/public/users?format=jsonext", while "u1"
        // gives "ServicesPortal/public/users/u1?format=jsonext".
        String userIdPart = (null != userId)
                ? "/" + userId
                : "";
        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/public/users" + userIdPart + "?format=jsonext");
        request.method = 1;

        // Host and MAC are read from NetworkClient when run() executes, not when the task is
        // constructed, so later changes to them are picked up.
        String host = NetworkClient.host;
        String mac = NetworkClient.getWlanMacAddress();
        request.setBody(
                "<obj>" +
                        "<att id=\"type\"><val>user-defined</val></att>" +
                        "<att id=\"name\"><val>attachMobileDevice</val></att>" +
                        "<att id=\"param\"><obj class=\"AttachedMobileDeviceParams\">" +
                        "<att id=\"serverName\"><val>" + ShareUtils.escapeXml(host) + "</val></att>" +
                        "<att id=\"deviceMac\"><val>" + mac + "</val></att>" +
                        "<att id=\"deviceType\"><val>Mobile</val></att>" +
                        "<att id=\"password\"><val>" + ShareUtils.escapeXml(password) + "</val></att>" +
                        "<att id=\"ssoActivationCode\"><val>" + ShareUtils.escapeXml(ssoCode) + "</val></att>" +
                        "<att id=\"hostname\"><val>" + ShareUtils.escapeXml(Build.MODEL) + "</val></att>" +
                        "</obj></att></obj>"
        );

        request.setXmlContentType();

        NetworkClient.sendWithCallback(request, JsonObjectDecoder.INSTANCE, callback);
    }
}
