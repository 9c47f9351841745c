/*
 * Registers collaboration and public-link commands on a shared command map and wraps the
 * fetchResources handler already there, so that each live item of a listing that passes shareable
 * gets isShared, hasLinks and sharing permissions; deleted items and items failing that check are
 * left as they were. Most handlers first check the item through shareable, then read or replace
 * entries in the store's shares and links documents and save the document they changed.
 * shareResource rebuilds an item's whole share list from the request, keeping a stored share whose
 * id matches. Access modes and expiration dates go through shared validators, with day limits read
 * from settings.
 */
package portal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.IntSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collaboration and public links (protocol.md E24-E28, E30-E32). Side files:
 * shares.json {"OWNER HREF": {teamProject, allowReshare, shouldSync,
 * enableSyncWinNtExtendedAttributes, shares: [share…]}} and links.json {"ID": link + "owner"};
 * groups.json {"NAME": {"uid": N, "members": [user…]}} is read when present. Users get a numeric
 * "uid" in users.json the first time one is needed. settings.json may hold
 * shareMaxValidityDuration and invitationMaxValidityDuration (days; 0 = no limit).
 */
final class SharingCommands {
    static final List<String> LEVELS = List.of("publicLink", "email", "textMessage");
    static final List<String> ACCESS = List.of("None", "PreviewOnly", "ReadOnly", "ReadWrite");

    private final Store store;
    private final Drive drive;
    private final IntSupplier port;

    private SharingCommands(Store store, Drive drive, IntSupplier port) {
        this.store = store;
        this.drive = drive;
        this.port = port;
    }

    /** Adds the commands; fetchResources (already there) is wrapped to show sharing state. */
    static void register(Map<String, StubPortal.Command> commands, Store store, Drive drive, IntSupplier port) {
        SharingCommands s = new SharingCommands(store, drive, port);
        StubPortal.Command listing = commands.get("fetchResources");
        commands.put("fetchResources", c -> s.decorate(c.user(), (JSONObject) listing.run(c)));
        commands.put("listShares", c -> s.listShares(c.user(), (String) c.param()));
        commands.put("preVerifySingleShare", c -> s.preVerify(c.user(), (JSONObject) c.param()));
        commands.put("searchCollaborationMembers", c -> s.search(c.user(), (JSONObject) c.param()));
        commands.put("shareResource", c -> s.shareResource(c.user(), (JSONObject) c.param()));
        commands.put("resend", c -> s.resend(c.user(), (JSONObject) c.param()));
        commands.put("listPublicShares", c -> s.listLinks(c.user(), (String) c.param()));
        commands.put("createShare", c -> s.createLink(c.user(), (JSONObject) c.param()));
        commands.put("updateShare", c -> s.changeLink(c.user(), (JSONObject) c.param(), false));
        commands.put("deleteShare", c -> s.changeLink(c.user(), (JSONObject) c.param(), true));
    }

    // ---- items, users, policy ----

    /** A live item in the user's own drive below the top level, which its owner may share. */
    private Drive.Item shareable(String user, String href) throws Exception {
        Drive.Item it = drive.resolve(user, Drive.segments(href, true), false);
        if (!it.area().equals(Drive.FILES) || it.segs().isEmpty()) throw new Rpc.Failure(403, "This item cannot be shared");
        return it;
    }

    private String key(String user, Drive.Item it) {
        return user + " " + drive.href(it);
    }

    /** The keys, sorted. */
    private static TreeSet<String> names(JSONObject o) {
        TreeSet<String> names = new TreeSet<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) names.add(it.next());
        return names;
    }

    private JSONObject users() throws Exception {
        return store.doc("users");
    }

    /** The user's numeric id, given on first use and kept. */
    private int uid(String name) throws Exception {
        JSONObject u = users().getJSONObject(name);
        if (u.optInt("uid") == 0) {
            int max = 0;
            for (Iterator<String> it = users().keys(); it.hasNext(); ) max = Math.max(max, users().getJSONObject(it.next()).optInt("uid"));
            u.put("uid", max + 1);
            store.save("users");
        }
        return u.getInt("uid");
    }

    private String userByUid(String uid) throws Exception {
        for (Iterator<String> it = users().keys(); it.hasNext(); ) {
            String name = it.next();
            if (String.valueOf(uid(name)).equals(uid)) return name;
        }
        return null;
    }

    private JSONObject member(String name) throws Exception {
        JSONObject u = users().getJSONObject(name);
        return new JSONObject().put("type", "user").put("uid", uid(name)).put("name", name)
                .put("firstName", u.optString("firstName")).put("lastName", u.optString("lastName"))
                .put("email", u.optString("email"));
    }

    private int setting(String name) throws Exception {
        return store.doc("settings").optInt(name);
    }

    private JSONObject policy() throws Exception {
        return new JSONObject().put("maxPermission", "ReadWrite").put("deafaultProtectionLevel", LEVELS.get(0))
                .put("protectionLevels", new JSONArray(LEVELS));
    }

    /** A yyyy-MM-dd date from today on, and no later than today + maxDays when that is set; "" is none. */
    private static String expiration(String value, int maxDays) throws Rpc.Failure {
        if (value.isEmpty()) {
            if (maxDays > 0) throw new Rpc.Failure(400, "An expiration date is required");
            return value;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setLenient(false);
        Date date;
        try {
            date = day.parse(value);
        } catch (ParseException e) {
            throw new Rpc.Failure(400, "Bad expiration date: " + value);
        }
        Calendar today = Calendar.getInstance();
        String now = day.format(today.getTime());
        today.add(Calendar.DAY_OF_MONTH, maxDays);
        if (day.format(date).compareTo(now) < 0) throw new Rpc.Failure(400, "The expiration date has passed: " + value);
        if (maxDays > 0 && day.format(date).compareTo(day.format(today.getTime())) > 0)
            throw new Rpc.Failure(400, "Shares may last at most " + maxDays + " days");
        return day.format(date);
    }

    private static String access(String mode) throws Rpc.Failure {
        if (!ACCESS.contains(mode)) throw new Rpc.Failure(400, "Bad access mode: " + mode);
        return mode;
    }

    // ---- E10 listing: what the items' sharing state is ----

    private JSONObject decorate(String user, JSONObject listing) throws Exception {
        List<JSONObject> entries = new ArrayList<>();
        entries.add(listing.getJSONObject("root"));
        JSONArray items = listing.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) entries.add(items.getJSONObject(i));
        for (JSONObject e : entries) {
            Drive.Item it;
            try {
                it = e.optBoolean("isDeleted") ? null : shareable(user, e.getString("href"));
            } catch (Rpc.Failure notShareable) {
                it = null;
            }
            if (it == null) continue;
            JSONObject shared = store.doc("shares").optJSONObject(key(user, it));
            e.put("isShared", shared != null && shared.getJSONArray("shares").length() > 0);
            e.put("hasLinks", !links(user, it).isEmpty());
            e.getJSONObject("actionsAllowed").put("manageSharing", true).put("createPublicLink", true)
                    .put("publicLinkMaxAccess", "ReadWrite").put("previewOnlyLinks", true)
                    .put("invitePermissions", new JSONObject().put("allowedAccess", "ReadWrite")
                            .put("invitationSettings", new JSONObject().put("allowCollaboratorsToReshareContent", true)
                                    .put("shareMaxValidityDuration", setting("shareMaxValidityDuration"))
                                    .put("inviteLifetime", 30).put("allowedFrequentContactsTime", 30)
                                    .put("defaultProtectionLevels", LEVELS.get(0)).put("protectionLevels", new JSONArray(LEVELS))));
        }
        return listing;
    }

    // ---- E24-E28: collaborators ----

    private JSONObject listShares(String user, String href) throws Exception {
        Drive.Item it = shareable(user, href);
        JSONObject saved = store.doc("shares").optJSONObject(key(user, it));
        if (saved == null) saved = new JSONObject().put("shares", new JSONArray());
        JSONArray shares = new JSONArray();
        for (int i = 0; i < saved.getJSONArray("shares").length(); i++)
            shares.put(new JSONObject(saved.getJSONArray("shares").getJSONObject(i).toString()).put("collaborationPolicyData", policy()));
        JSONObject owner = member(user);
        return new JSONObject().put("shares", shares)
                .put("owner", new JSONObject().put("uid", owner.getInt("uid")).put("email", owner.getString("email"))
                        .put("firstName", owner.getString("firstName")).put("lastName", owner.getString("lastName")))
                .put("canModifyTeamProject", it.segs().size() == 1).put("showAllowReshare", true)
                .put("canModifyShouldSync", it.folder()).put("canModifySyncWinNtAcl", false)
                .put("teamProject", saved.optBoolean("teamProject")).put("allowReshare", saved.optBoolean("allowReshare"))
                .put("shouldSync", saved.optBoolean("shouldSync"))
                .put("enableSyncWinNtExtendedAttributes", saved.optBoolean("enableSyncWinNtExtendedAttributes"));
    }

    /** The invitee as the portal keeps it: a known user or group, or an e-mail address. */
    private JSONObject invitee(String user, JSONObject in) throws Exception {
        String type = in.optString("type");
        if (type.equals("external")) {
            String email = in.optString("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Rpc.Failure(400, "Not an e-mail address: " + email);
            return new JSONObject().put("type", "external").put("email", email).put("frequentlyUsed", false);
        }
        if (type.equals("group")) {
            for (Iterator<String> it = store.doc("groups").keys(); it.hasNext(); ) {
                String name = it.next();
                if (String.valueOf(store.doc("groups").getJSONObject(name).optInt("uid")).equals(in.optString("uid")))
                    return new JSONObject().put("type", "group").put("uid", store.doc("groups").getJSONObject(name).optInt("uid")).put("name", name);
            }
            throw new Rpc.Failure(404, "No such group");
        }
        String name = userByUid(in.optString("uid"));
        if (name == null) throw new Rpc.Failure(404, "No such user");
        if (name.equals(user)) throw new Rpc.Failure(400, "You own this item");
        return member(name);
    }

    /** E26: may this invitee be added? Answers with the collaboration policy. */
    private JSONObject preVerify(String user, JSONObject p) throws Exception {
        shareable(user, p.optString("url"));
        invitee(user, p.optJSONObject("invitee") == null ? new JSONObject() : p.getJSONObject("invitee"));
        return policy();
    }

    /** E27: users (or groups) whose names or e-mail hold the term, at most countLimit of them. */
    private JSONObject search(String user, JSONObject p) throws Exception {
        String term = p.optString("searchTerm").toLowerCase();
        int limit = p.optInt("countLimit", 25);
        JSONArray found = new JSONArray();
        if (p.optString("searchType").equals("groups")) {
            for (String name : names(store.doc("groups")))
                if (found.length() < limit && name.toLowerCase().contains(term))
                    found.put(new JSONObject().put("type", "group").put("uid", store.doc("groups").getJSONObject(name).optInt("uid")).put("name", name));
            return new JSONObject().put("objects", found);
        }
        for (String name : names(users())) {
            JSONObject m = member(name);
            String text = (name + " " + m.getString("firstName") + " " + m.getString("lastName") + " " + m.getString("email")).toLowerCase();
            if (!name.equals(user) && found.length() < limit && text.contains(term)) found.put(m);
        }
        // Addresses this user invited before come back as frequently used contacts.
        TreeSet<String> invited = new TreeSet<>();
        for (String k : names(store.doc("shares"))) {
            if (!k.startsWith(user + " ")) continue;
            JSONArray shares = store.doc("shares").getJSONObject(k).getJSONArray("shares");
            for (int i = 0; i < shares.length(); i++) {
                JSONObject in = shares.getJSONObject(i).getJSONObject("invitee");
                if (in.optString("type").equals("external") && in.optString("email").toLowerCase().contains(term)) invited.add(in.getString("email"));
            }
        }
        for (String email : invited)
            if (found.length() < limit) found.put(new JSONObject().put("type", "external").put("email", email).put("frequentlyUsed", true));
        return new JSONObject().put("objects", found);
    }

    /** E25: the complete new set of collaborators and the options; kept shares keep their id. */
    private Object shareResource(String user, JSONObject p) throws Exception {
        Drive.Item it = shareable(user, p.optString("url"));
        JSONObject old = store.doc("shares").optJSONObject(key(user, it));
        JSONArray before = old == null ? new JSONArray() : old.getJSONArray("shares");
        JSONArray given = p.optJSONArray("shares") == null ? new JSONArray() : p.getJSONArray("shares");
        JSONArray after = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < given.length(); i++) {
            JSONObject in = given.getJSONObject(i);
            JSONObject share = null;
            for (int j = 0; j < before.length(); j++)
                if (before.getJSONObject(j).getString("id").equals(in.optString("id", "0"))) share = before.getJSONObject(j);
            if (share == null) {
                JSONObject who = invitee(user, in.optJSONObject("invitee") == null ? new JSONObject() : in.getJSONObject("invitee"));
                share = new JSONObject().put("id", UUID.randomUUID().toString()).put("key", UUID.randomUUID().toString())
                        .put("invitee", who).put("createdBy", member(user)).put("createDate", Drive.time(System.currentTimeMillis()))
                        .put("href", drive.href(it)).put("resourceName", it.segs().get(it.segs().size() - 1))
                        .put("isDirectory", it.folder()).put("canEdit", true);
            }
            JSONObject who = share.getJSONObject("invitee");
            String id = who.optString("type") + ":" + who.optString("uid", who.optString("email")).toLowerCase();
            if (seen.contains(id)) throw new Rpc.Failure(400, "Listed twice: " + id);
            seen.add(id);
            share.put("accessMode", access(in.optString("accessMode")));
            String expires = expiration(in.optString("expiration"), setting("shareMaxValidityDuration"));
            if (expires.isEmpty()) share.remove("expiration");
            else share.put("expiration", expires);
            share.remove("protectionLevel");
            share.remove("phoneNumber");
            if (who.optString("type").equals("external")) {
                String level = in.optString("protectionLevel", LEVELS.get(0));
                // the app sends the number itself; a share as listed holds it in an object
                JSONObject held = in.optJSONObject("phoneNumber");
                String phone = held != null ? held.optString("phoneNumber") : in.optString("phoneNumber");
                if (!LEVELS.contains(level)) throw new Rpc.Failure(400, "Bad protection level: " + level);
                if (level.equals("textMessage") && phone.isBlank())
                    throw new Rpc.Failure(400, "Verification by text message needs a phone number");
                share.put("protectionLevel", level);
                if (!phone.isBlank()) share.put("phoneNumber", new JSONObject().put("phoneNumber", phone));
            }
            after.put(share);
        }
        JSONObject saved = new JSONObject().put("shares", after);
        for (String option : new String[]{"teamProject", "allowReshare", "shouldSync", "enableSyncWinNtExtendedAttributes"})
            saved.put(option, Boolean.parseBoolean(p.optString(option)));
        store.doc("shares").put(key(user, it), saved);
        store.save("shares");
        return null;
    }

    /** E28: sends an external invitee's invitation again (counted on the share). */
    private Object resend(String user, JSONObject p) throws Exception {
        for (String k : names(store.doc("shares"))) {
            if (!k.startsWith(user + " ")) continue;
            JSONArray shares = store.doc("shares").getJSONObject(k).getJSONArray("shares");
            for (int i = 0; i < shares.length(); i++) {
                JSONObject share = shares.getJSONObject(i);
                if (!share.getString("id").equals(p.optString("id"))) continue;
                if (!share.getJSONObject("invitee").optString("type").equals("external"))
                    throw new Rpc.Failure(400, "Only invitations to e-mail addresses are sent");
                share.put("invitationsSent", share.optInt("invitationsSent", 1) + 1);
                store.save("shares");
                return null;
            }
        }
        throw new Rpc.Failure(404, "No such invitation");
    }

    // ---- E30-E32: public links ----

    private List<JSONObject> links(String user, Drive.Item it) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONObject all = store.doc("links");
        for (String id : names(all)) {
            JSONObject link = all.getJSONObject(id);
            if (link.getString("owner").equals(user) && link.getString("href").equals(drive.href(it))) out.add(link);
        }
        out.sort((a, b) -> a.optString("createDate").compareTo(b.optString("createDate")));
        return out;
    }

    private static JSONObject shown(JSONObject link) throws Exception {
        JSONObject copy = new JSONObject(link.toString());
        copy.remove("owner");
        return copy;
    }

    private JSONArray listLinks(String user, String href) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject link : links(user, shareable(user, href))) out.put(shown(link));
        return out;
    }

    private JSONObject createLink(String user, JSONObject p) throws Exception {
        Drive.Item it = shareable(user, p.optString("url"));
        JSONObject config = p.optJSONObject("share") == null ? new JSONObject() : p.getJSONObject("share");
        String id = UUID.randomUUID().toString(), key = UUID.randomUUID().toString().replace("-", "");
        JSONObject link = new JSONObject().put("id", id).put("key", key).put("owner", user)
                .put("accessMode", access(config.optString("accessMode"))).put("protectionLevel", "publicLink")
                .put("createDate", Drive.time(System.currentTimeMillis())).put("href", drive.href(it))
                .put("resourceName", it.segs().get(it.segs().size() - 1)).put("isDirectory", it.folder())
                .put("publicLink", "https://localhost:" + port.getAsInt() + "/ServicesPortal/public/link/" + key);
        String expires = expiration(config.optString("expiration"), setting("invitationMaxValidityDuration"));
        if (!expires.isEmpty()) link.put("expiration", expires);
        store.doc("links").put(id, link);
        store.save("links");
        return shown(link);
    }

    private Object changeLink(String user, JSONObject p, boolean delete) throws Exception {
        JSONObject link = store.doc("links").optJSONObject(p.optString("id"));
        if (link == null || !link.getString("owner").equals(user)) throw new Rpc.Failure(404, "No such link");
        if (delete) {
            store.doc("links").remove(p.optString("id"));
        } else {
            String mode = access(p.optString("accessMode"));
            String expires = expiration(p.optString("expiration"), setting("invitationMaxValidityDuration"));
            link.put("accessMode", mode);
            if (expires.isEmpty()) link.remove("expiration");
            else link.put("expiration", expires);
        }
        store.save("links");
        return null;
    }
}
