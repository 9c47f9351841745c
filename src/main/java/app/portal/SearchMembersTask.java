/*
 * Searches collaboration members of a resource by posting a hand-built XML request with the
 * session cookie. The JSON reply reaches the callback as a JSONObject via SearchResultParser. The
 * three caller values are escaped before they go into element content.
 */
package app.portal;

import static app.portal.NetworkClient.sendWithCallback;

import app.portal.NetworkClient.ApiRequest;
import app.portal.NetworkClient.ResponseCallback;

public final class SearchMembersTask implements Runnable
{
    private final String searchType;
    private final String searchTerm;
    private final String resourceUid;
    private final ResponseCallback callback;

    public SearchMembersTask(
            String searchType,
            String searchTerm,
            String resourceUid,
            ResponseCallback callback)
    {
        this.searchType = searchType;
        this.searchTerm = searchTerm;
        this.resourceUid = resourceUid;
        this.callback = callback;
    }

    // escapes markup characters so values cannot alter the request XML
    private static String escapeXml(String value)
    {
        // A null value stays null, and the string concatenation in run then writes the literal
        // text null into the element.
        if (value == null)
        {
            return null;
        }
        // & is replaced first so the entities added by the later replacements are not escaped
        // again, e.g. "a<b" becomes "a&lt;b". Quotes are left untouched.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void run()
    {
        // Uses the same endpoint, cookie, XML content type and method value as the link tasks,
        // while the body names the operation, searchCollaborationMembers.
        ApiRequest request = new ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;

        // @formatter:off
        String body =
                "<obj>" +
                    "<att id=\"type\"><val>user-defined</val></att>" +
                    "<att id=\"name\"><val>searchCollaborationMembers</val></att>" +
                    "<att id=\"param\">" +
                        "<obj>" +
                            "<att id=\"searchType\"><val>"
                + escapeXml(searchType)
                + "</val></att>" +
                            "<att id=\"searchTerm\"><val>"
                + escapeXml(searchTerm)
                + "</val></att>" +
                            "<att id=\"resourceUid\"><val>"
                + escapeXml(resourceUid)
                + "</val></att>" +
                            "<att id=\"countLimit\"><val>25</val></att>" +
                        "</obj>" +
                    "</att>" +
                "</obj>";
        // @formatter:on

        request.setBody(body);
        // The request asks for at most 25 results through the fixed countLimit. A term such as R&D
        // is sent as R&amp;D.
        sendWithCallback(request, SearchResultParser.INSTANCE, callback);
    }
}
