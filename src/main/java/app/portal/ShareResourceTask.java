/*
 * run turns params into a ShareResourceParam XML object, writing one ShareConfig element per entry
 * of the shares array. It posts the result with the session cookie and the XML content type and
 * reports the outcome as the boolean from StatusOkParser. External invitees get their collaborator
 * blocks written inline, while other invitees go through ShareUtils.buildCollaboratorXml. The
 * string values this class writes itself pass through escapeXml before going into a val element.
 */
package app.portal;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.StringHelper;
import app.util.ShareUtils;

// Posts a shareResource request whose XML body is built from the given share settings.
public final class ShareResourceTask implements Runnable {
    /**
     * Share settings as JSON: path, the boolean flags shouldSync, winAcl, allowReshare and
     * teamProject, and a shares array of share objects. Missing keys fall back to optString's ""
     * and optBoolean's false.
     */
    public final JSONObject params;
    public final NetworkClient.ResponseCallback callback;

    public ShareResourceTask(JSONObject params, NetworkClient.ResponseCallback callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject params = this.params;
        NetworkClient.ResponseCallback callback = this.callback;

        NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
        request.addSessionCookie();
        request.setXmlContentType();
        request.method = 1;

        StringBuilder sb = new StringBuilder();
        sb.append("<obj>");
        sb.append("<att id=\"type\"><val>user-defined</val></att>");
        sb.append("<att id=\"name\"><val>shareResource</val></att>");
        sb.append("<att id=\"param\">");
        sb.append("<obj class=\"ShareResourceParam\">");

        // The path goes into the url attribute; a missing path gives optString's empty string, so
        // an empty val is sent rather than the text null.
        StringHelper.appendThree(sb, "<att id=\"url\">", "<val>", escapeXml(params.optString("path")));
        StringHelper.appendFour(sb, "</val>", "</att>", "<att id=\"shouldSync\">", "<val>");
        // Appends true or false; a missing key writes false.
        sb.append(params.optBoolean("shouldSync"));
        sb.append("</val>");
        sb.append("</att>");

        sb.append("<att id=\"enableSyncWinNtExtendedAttributes\">");
        sb.append("<val>");
        // The params key winAcl feeds the enableSyncWinNtExtendedAttributes attribute, so the XML
        // name and the JSON key differ.
        sb.append(params.optBoolean("winAcl"));
        StringHelper.appendFour(sb, "</val>", "</att>", "<att id=\"allowReshare\">", "<val>");
        sb.append(params.optBoolean("allowReshare"));
        sb.append("</val>");
        sb.append("</att>");

        sb.append("<att id=\"teamProject\">");
        sb.append("<val>");
        sb.append(params.optBoolean("teamProject"));
        // The shares list element opened here stays open while each ShareConfig is appended and is
        // closed after the loop.
        StringHelper.appendFour(sb, "</val>", "</att>", "<att id=\"shares\">", "<list>");

        JSONArray shares = params.optJSONArray("shares");
        // Without a shares array the list is sent empty, but the surrounding elements are still
        // closed below.
        if (shares != null) {
            for (int i = 0; i < shares.length(); i++) {
                // Each entry is expected to be an object holding an invitee object, and the
                // invitee's type decides which layout is written.
                JSONObject share = shares.optJSONObject(i);
                String shareXml;

                JSONObject invitee = share.optJSONObject("invitee");
                // External invitees take the inline layout below; any other type, including a
                // missing one read as "", takes the else branch that uses ShareUtils.
                if ("external".equals(invitee.optString("type"))) {
                    StringBuilder inner = new StringBuilder();

                    // Attributes go in a fixed order: accessMode, canEdit, optional
                    // collaborationPolicyData, optional createDate, optional createdBy, href, id,
                    // invitee, isDirectory, key, optional expiration, optional protectionLevel,
                    // optional phoneNumber and resourceName.
                    inner.append("<obj class=\"ShareConfig\">");
                    inner.append("<att id=\"accessMode\"><val>");
                    StringHelper.appendThree(inner, escapeXml(share.optString("accessMode")), "</val></att>", "<att id=\"canEdit\">");
                    inner.append("<val>");
                    inner.append(share.optBoolean("canEdit"));
                    inner.append("</val>");
                    inner.append("</att>");

                    JSONObject policyData = share.optJSONObject("collaborationPolicyData");
                    // The policy block is written only when the share carries a
                    // collaborationPolicyData object, and the JSON key read and the attribute id
                    // written are both spelled deafaultProtectionLevel.
                    if (policyData != null) {
                        StringHelper.appendThree(inner, "<att id=\"collaborationPolicyData\">",
                                "<obj class=\"PreVerifySingleShareResult\">",
                                "<att id=\"deafaultProtectionLevel\"><val>");
                        StringHelper.appendThree(inner, escapeXml(policyData.optString("deafaultProtectionLevel")), "</val></att>",
                                "<att id=\"maxPermission\"><val>");
                        inner.append(escapeXml(policyData.optString("maxPermission")));
                        inner.append("</val></att>");

                        JSONArray protectionLevels = policyData.optJSONArray("protectionLevels");
                        // Each protection level becomes its own val, so ["read","edit"] gives
                        // <list><val>read</val><val>edit</val></list>; the whole list attribute is
                        // left out when the array is absent.
                        if (protectionLevels != null) {
                            inner.append("<att id=\"protectionLevels\"><list>");
                            for (int j = 0; j < protectionLevels.length(); j++) {
                                inner.append("<val>");
                                inner.append(escapeXml(protectionLevels.optString(j)));
                                inner.append("</val>");
                            }
                            inner.append("</list></att>");
                        }
                        inner.append("</obj></att>");
                    }

                    // optString returns "" when createDate is missing, and escaping keeps it
                    // empty, so the attribute is skipped rather than sent empty.
                    String createDate = escapeXml(share.optString("createDate"));
                    if (!createDate.isEmpty()) {
                        StringHelper.appendFour(inner, "<att id=\"createDate\">", "<val>", createDate, "</val>");
                        inner.append("</att>");
                    }

                    JSONObject createdBy = share.optJSONObject("createdBy");
                    // createdBy is written inline as a Collaborator with eight fields in
                    // alphabetical order. Each appendThree closes the previous val before opening
                    // the next attribute, and the final append closes the last one.
                    if (createdBy != null) {
                        StringHelper.appendThree(inner, "<att id=\"createdBy\"><obj class=\"Collaborator\">",
                                "<att id=\"email\"><val>", escapeXml(createdBy.optString("email")));
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"firstName\"><val>", escapeXml(createdBy.optString("firstName")));
                        // frequentlyUsed is read as a string here, whereas the invitee below reads
                        // it with optBoolean.
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"frequentlyUsed\"><val>", escapeXml(createdBy.optString("frequentlyUsed")));
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"lastName\"><val>", escapeXml(createdBy.optString("lastName")));
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"name\"><val>", escapeXml(createdBy.optString("name")));
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"type\"><val>", escapeXml(createdBy.optString("type")));
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"uid\"><val>", escapeXml(createdBy.optString("uid")));
                        StringHelper.appendThree(inner, "</val></att>", "<att id=\"userAvatarName\"><val>", escapeXml(createdBy.optString("userAvatarName")));
                        inner.append("</val></att>");
                        inner.append("</obj></att>");
                    }

                    StringHelper.appendThree(inner, "<att id=\"href\"><val>", escapeXml(share.optString("href")), "</val></att>");
                    inner.append("<att id=\"id\"><val>");
                    // A share without an id is sent with id 0, the default passed to optString.
                    inner.append(escapeXml(share.optString("id", "0")));
                    inner.append("</val></att>");

                    // This lookup returns the same object as invitee above, and its type is
                    // written as the constant external, which the branch test has already
                    // established.
                    JSONObject inviteeForExternal = share.optJSONObject("invitee");
                    inner.append("<att id=\"invitee\"><obj class=\"Collaborator\">");
                    StringHelper.appendThree(inner, "<att id=\"email\"><val>", escapeXml(inviteeForExternal.optString("email")), "</val></att>");
                    inner.append("<att id=\"frequentlyUsed\"><val>");
                    inner.append(inviteeForExternal.optBoolean("frequentlyUsed"));
                    inner.append("</val></att>");
                    // One call closes the invitee Collaborator and opens isDirectory.
                    StringHelper.appendThree(inner, "<att id=\"type\"><val>external</val></att>", "</obj></att>",
                            "<att id=\"isDirectory\"><val>");
                    inner.append(share.optBoolean("isDirectory"));
                    inner.append("</val></att>");

                    inner.append("<att id=\"key\"><val>");
                    inner.append(escapeXml(share.optString("key")));
                    inner.append("</val></att>");

                    // expiration and protectionLevel are optional: an absent key yields "" and no
                    // attribute.
                    String expiration = escapeXml(share.optString("expiration"));
                    if (!expiration.isEmpty()) {
                        StringHelper.appendThree(inner, "<att id=\"expiration\"><val>", expiration, "</val></att>");
                    }

                    String protectionLevel = escapeXml(share.optString("protectionLevel"));
                    if (!protectionLevel.isEmpty()) {
                        StringHelper.appendThree(inner, "<att id=\"protectionLevel\"><val>", protectionLevel, "</val></att>");
                    }

                    // The phone number sits inside a nested object, so
                    // share.phoneNumber.phoneNumber is read; without that object no attribute is
                    // written.
                    JSONObject phoneObj = share.optJSONObject("phoneNumber");
                    if (phoneObj != null) {
                        StringHelper.appendThree(inner, "<att id=\"phoneNumber\"><val>", escapeXml(phoneObj.optString("phoneNumber")), "</val></att>");
                    }

                    StringHelper.appendThree(inner, "<att id=\"resourceName\"><val>", escapeXml(share.optString("resourceName")), "</val></att>");
                    inner.append("</obj>");
                    shareXml = inner.toString();
                } else {
                    // Non-external shares use a different order: accessMode, canEdit, createDate,
                    // createdBy, href, id, invitee, isDirectory, key, protectionLevel,
                    // resourceName, expiration and phoneNumber. They carry no
                    // collaborationPolicyData.
                    StringBuilder inner = new StringBuilder();
                    inner.append("<obj class=\"ShareConfig\">");
                    inner.append("<att id=\"accessMode\">");
                    inner.append("<val>");
                    StringHelper.appendThree(inner, escapeXml(share.optString("accessMode")), "</val>", "</att>");

                    inner.append("<att id=\"canEdit\">");
                    inner.append("<val>");
                    inner.append(share.optBoolean("canEdit"));
                    inner.append("</val>");
                    inner.append("</att>");

                    String createDate = escapeXml(share.optString("createDate"));
                    if (!createDate.isEmpty()) {
                        StringHelper.appendFour(inner, "<att id=\"createDate\">", "<val>", createDate, "</val>");
                        inner.append("</att>");
                    }
                    JSONObject createdBy = share.optJSONObject("createdBy");
                    if (createdBy != null) {
                        // Here the Collaborator XML for createdBy and for the invitee comes from
                        // ShareUtils.buildCollaboratorXml, with the attribute id passed as the
                        // second argument.
                        inner.append(ShareUtils.buildCollaboratorXml(createdBy, "createdBy"));
                    }

                    StringHelper.appendThree(inner, "<att id=\"href\">", "<val>", escapeXml(share.optString("href")));
                    StringHelper.appendFour(inner, "</val>", "</att>", "<att id=\"id\">", "<val>");
                    inner.append(escapeXml(share.optString("id", "0")));
                    inner.append("</val>");
                    inner.append("</att>");

                    inner.append(ShareUtils.buildCollaboratorXml(invitee, "invitee"));

                    inner.append("<att id=\"isDirectory\">");
                    inner.append("<val>");
                    inner.append(share.optBoolean("isDirectory"));
                    inner.append("</val>");
                    inner.append("</att>");

                    StringHelper.appendThree(inner, "<att id=\"key\">", "<val>", escapeXml(share.optString("key")));
                    // Unlike the external branch, the protectionLevel attribute element is always
                    // written; only its val is left out when the value is empty, giving <att
                    // id="protectionLevel"></att>.
                    StringHelper.appendThree(inner, "</val>", "</att>", "<att id=\"protectionLevel\">");
                    String protectionLevel = escapeXml(share.optString("protectionLevel"));
                    if (!protectionLevel.isEmpty()) {
                        StringHelper.appendThree(inner, "<val>", protectionLevel, "</val>");
                    }
                    StringHelper.appendThree(inner, "</att>", "<att id=\"resourceName\">", "<val>");
                    StringHelper.appendThree(inner, escapeXml(share.optString("resourceName")), "</val>", "</att>");

                    String expiration = escapeXml(share.optString("expiration"));
                    if (!expiration.isEmpty()) {
                        StringHelper.appendFour(inner, "<att id=\"expiration\">", "<val>", expiration, "</val>");
                        inner.append("</att>");
                    }
                    JSONObject phoneObj = share.optJSONObject("phoneNumber");
                    if (phoneObj != null) {
                        StringHelper.appendThree(inner, "<att id=\"phoneNumber\">", "<val>", escapeXml(phoneObj.optString("phoneNumber")));
                        inner.append("</val>");
                        inner.append("</att>");
                    }
                    inner.append("</obj>");
                    shareXml = inner.toString();
                }
                // Each finished ShareConfig is appended in shares order, so the list follows the
                // JSON array.
                sb.append(shareXml);
            }
        }

        // Closes, in order, the shares list, its att, the ShareResourceParam obj and the param
        // att; the next append closes the outer obj opened at the start.
        StringHelper.appendFour(sb, "</list>", "</att>", "</obj>", "</att>");
        sb.append("</obj>");

        String body = sb.toString();
        request.setBody(body);
        // StatusOkParser turns the reply into Boolean true only for status 200, so the callback
        // receives a boolean rather than the body.
        NetworkClient.sendWithCallback(request, StatusOkParser.INSTANCE, callback);
    }

    /**
     * Replaces the five XML special characters, so "a&b<c" becomes "a&amp;b&lt;c". A null input
     * returns null, which StringBuilder.append writes as the text "null".
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The builder starts at the input length, which is exactly the size needed when nothing
        // has to be escaped.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
