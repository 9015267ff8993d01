/*
 * Stand-in of the IM (XMPP) server, which can't be had: a small plain-socket XMPP server on this machine's
 * loopback, port 20, service name xmpp.example. No STARTTLS, SASL PLAIN, bind, session, roster with
 * subscriptions, message routing with offline storage and delivery receipts, ping, and the custom IQs and
 * presences of the IM contract (chat logs, user detail, blacklist, user search, phone match, groups, the
 * group list and roster extensions). Users and passwords come from stubs/data/users.json (the localpart is
 * a user's "account", else its "login"; a password as the web stand-in's store holds it now, when one runs
 * here); the friends and groups it starts with come from stubs/data/xmpp.json. The state lives in memory.
 */
package standin.xmpp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.web.FileServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class XmppServer {

    public static final int PORT = 20;
    public static final String DOMAIN = "xmpp.example";
    static final String CONFERENCE = "@conference." + DOMAIN;
    private static final String STOP_KEY = "standin.xmpp.stop";
    private static XmppServer running;
    private static Runnable stopper;
    private ServerSocket server;
    private Thread acceptor;
    /** Every open client connection. */
    final Set<Session> clients = ConcurrentHashMap.newKeySet();

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** user -> peer -> [mark name, subscription] */
    final Map<String, Map<String, String[]>> rosters = new ConcurrentHashMap<>();
    final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    /** user -> stanzas kept until the user's next available presence */
    final Map<String, List<Object>> offline = new ConcurrentHashMap<>();
    /** user -> conversation (peer or room localpart) -> unread count */
    final Map<String, Map<String, Integer>> unread = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private int nextRoom = 1;
    /** Message times are distinct: the history is paged by them. */
    private long lastTime;

    static final class Group {
        String id, name, admin, photo = "";
        final List<String> members = new ArrayList<>();
    }

    static final class Msg {
        String id, from, to, content, fileName;
        int mime, seconds;
        long time, fileSize;
        boolean group;
    }

    /**
     * Starts the server once per class loader. A start from another class loader (a new Robolectric sandbox)
     * stops the server that the earlier one started, ending its clients' streams, and serves fresh state, so
     * that the returned instance is always the one that serves (a displaced one starts afresh on its next start()).
     */
    public static synchronized XmppServer start() throws IOException {
        if (running != null && System.getProperties().get(STOP_KEY) == stopper) return running;
        Object earlier = System.getProperties().get(STOP_KEY);
        if (earlier instanceof Runnable) ((Runnable) earlier).run();
        XmppServer s = new XmppServer();
        try {
            s.server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
            s.acceptor = new Thread(() -> s.accept(s.server), "xmpp-standin");
            s.acceptor.setDaemon(true);
            s.acceptor.start();
        } catch (BindException alreadyRunning) {
            // another process serves the port
        }
        running = s;
        stopper = s::stop;
        System.getProperties().put(STOP_KEY, stopper);
        return s;
    }

    /** Stops serving: no new connections (the port is free once the accepting thread has let go), and every client's stream is closed as a server ends it. */
    public void stop() {
        try {
            if (server != null) server.close();
            if (acceptor != null) acceptor.join(2000);
        } catch (IOException | InterruptedException ignored) {
        }
        for (Session c : clients) {
            c.send("</stream:stream>");
            c.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        FileServer.start();
        System.out.println("XMPP stand-in on port " + PORT + ", file server on port " + FileServer.PORT);
        Thread.currentThread().join();
    }

    XmppServer() throws IOException {
        load();
    }

    /**
     * Goes back to the state of the data files (a test's @After: the next test starts as if alone), once the clients
     * that ended their streams have had all they sent handled (at most 2 s); the streams still open are ended.
     */
    public void reset() throws IOException {
        for (int i = 0; i < 200 && !clients.isEmpty(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        synchronized (this) {
            for (Session c : clients) {
                c.send("</stream:stream>");
                c.close();
            }
            users.clear();
            rosters.clear();
            blacklists.clear();
            groups.clear();
            messages.clear();
            offline.clear();
            unread.clear();
            sessions.clear();
            nextRoom = 1;
            load();
        }
    }

    private void load() throws IOException {
        File data = new File(standin.web.WebServer.dir(), "data");
        for (JsonElement e : read(new File(data, "users.json")).getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String local = u.has("account") ? u.get("account").getAsString() : u.get("login").getAsString();
            users.put(local, u);
            rosters.put(local, new ConcurrentHashMap<>());
            blacklists.put(local, ConcurrentHashMap.newKeySet());
        }
        JsonObject seed = read(new File(data, "xmpp.json")).getAsJsonObject("xmpp");
        for (JsonElement pair : seed.getAsJsonArray("friends")) {
            String a = pair.getAsJsonArray().get(0).getAsString(), b = pair.getAsJsonArray().get(1).getAsString();
            rosters.get(a).put(b, new String[]{"", "both"});
            rosters.get(b).put(a, new String[]{"", "both"});
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("id").getAsString();
            g.name = o.get("name").getAsString();
            g.admin = o.get("admin").getAsString();
            for (JsonElement m : o.getAsJsonArray("members")) g.members.add(m.getAsString());
            groups.put(g.id, g);
        }
    }

    private static JsonObject read(File f) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void accept(ServerSocket ss) {
        while (true) {
            try {
                Session c = new Session(ss.accept());
                clients.add(c);
                Thread t = new Thread(c, "xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------ XML

    /** A parsed stanza: name, attributes, child elements and text. */
    static final class El {
        final String name, ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> kids = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        El(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        String a(String key) {
            return attrs.get(key);
        }

        El kid(String name, String ns) {
            for (El k : kids) if (k.name.equals(name) && (ns == null || k.ns.equals(ns))) return k;
            return null;
        }

        El first() {
            return kids.isEmpty() ? null : kids.get(0);
        }
    }

    static El parse(XMLStreamReader r) throws XMLStreamException {
        El e = new El(r.getLocalName(), r.getNamespaceURI());
        for (int i = 0; i < r.getAttributeCount(); i++) e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) e.kids.add(parse(r));
            else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) e.text.append(r.getText());
            else if (ev == XMLStreamConstants.END_ELEMENT) return e;
        }
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    static String local(String jid) {
        if (jid == null) return null;
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    static String bare(String local) {
        return local + "@" + DOMAIN;
    }

    // ------------------------------------------------------------------ one client connection

    final class Session implements Runnable {
        final Socket socket;
        OutputStream out;
        String user;
        boolean available;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (user != null) sessions.remove(user, this);
            clients.remove(this);
        }

        String fullJid() {
            return bare(user) + "/Android";
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                XMLInputFactory f = XMLInputFactory.newInstance();
                boolean authed = false;
                while (true) {
                    XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
                    while (r.next() != XMLStreamConstants.START_ELEMENT) { }
                    send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='"
                            + DOMAIN + "' id='" + Long.toHexString(System.nanoTime()) + "' version='1.0'><stream:features>"
                            + (authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                            : "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
                            + "</stream:features>");
                    boolean restart = false;
                    while (!restart) {
                        int ev = r.next();
                        if (ev == XMLStreamConstants.END_ELEMENT || ev == XMLStreamConstants.END_DOCUMENT) {
                            send("</stream:stream>");
                            close();
                            return;
                        }
                        if (ev != XMLStreamConstants.START_ELEMENT) continue;
                        El e = parse(r);
                        if (!authed) {
                            // Before authentication, every element except auth is dropped here
                            // with no reply. An XMPP server instead ends the stream with a
                            // not-authorized stream error when stanzas arrive before
                            // authentication.
                            if (e.name.equals("auth")) restart = authed = auth(e.text.toString().trim());
                        } else {
                            handle(e);
                        }
                    }
                }
            } catch (Exception e) {
                close();
            }
        }

        private boolean auth(String b64) {
            String[] p = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).split("\0", -1);
            String name = p.length > 1 ? p[1] : "", pass = p.length > 2 ? p[2] : "";
            JsonObject u = users.get(name);
            String web = standin.web.ShellApi.password(name);
            if (u == null || !pass.equals(web != null ? web : u.get("password").getAsString())) {
                send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                return false;
            }
            user = name;
            send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            return true;
        }

        private void handle(El e) {
            switch (e.name) {
                case "iq":
                    iq(this, e);
                    break;
                case "message":
                    message(this, e);
                    break;
                case "presence":
                    presence(this, e);
                    break;
                default:
                    break;
            }
        }
    }

    // ------------------------------------------------------------------ IQs

    private void iq(Session s, El iq) {
        String id = iq.a("id"), type = iq.a("type"), to = iq.a("to");
        El q = iq.first();
        if (!"get".equals(type) && !"set".equals(type)) return;
        String ns = q == null ? "" : q.ns;
        String me = s.user;
        String fromAttr = to == null ? "" : " from='" + esc(to) + "'";
        String reply = null;
        synchronized (this) {
            switch (ns) {
                case "urn:ietf:params:xml:ns:xmpp-bind": {
                    Session old = sessions.put(me, s);
                    if (old != null && old != s) {
                        old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                        old.close();
                    }
                    reply = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + s.fullJid() + "</jid></bind>";
                    break;
                }
                case "urn:ietf:params:xml:ns:xmpp-session":
                case "urn:xmpp:ping":
                    reply = "";
                    break;
                case "jabber:iq:roster":
                    reply = roster(me, type, q);
                    break;
                case "iflytek:iq:grouplist": {
                    JsonArray list = new JsonArray();
                    for (Group g : groups.values()) if (g.members.contains(me)) list.add(groupJson(g));
                    reply = text(q, list.toString());
                    break;
                }
                case "iflytek:iq:userdetail":
                    reply = text(q, "set".equals(type) ? setDetail(me, q.text.toString()).toString() : detail(me, local(to == null ? bare(me) : to)).toString());
                    break;
                case "iflytek:iq:rosterext": {
                    JsonArray list = new JsonArray();
                    for (String peer : rosters.get(me).keySet()) {
                        JsonObject u = users.get(peer), o = new JsonObject();
                        o.addProperty("localPart", peer);
                        o.addProperty("realName", str(u, "name"));
                        o.addProperty("avatarId", str(u, "photo"));
                        o.addProperty("nick", str(u, "nick"));
                        list.add(o);
                    }
                    reply = text(q, list.toString());
                    break;
                }
                case "iflytek:iq:chatlogs":
                    reply = text(q, chatlogs(me, local(to), q).toString());
                    break;
                case "iflytek:iq:blacklist": {
                    String peer = local(to);
                    boolean ok = users.containsKey(peer);
                    if (ok && "1".equals(q.a("op"))) blacklists.get(me).add(peer);
                    else if (ok) blacklists.get(me).remove(peer);
                    reply = text(q, ok ? "1" : "0");
                    break;
                }
                case "iflytek:iq:searchuser": {
                    String key = unescape(local(to)).toLowerCase();
                    JsonArray list = new JsonArray();
                    for (String u : users.keySet()) {
                        if (u.toLowerCase().contains(key) || str(users.get(u), "name").contains(key)
                                || str(users.get(u), "login").toLowerCase().contains(key)) list.add(detail(me, u));
                    }
                    reply = text(q, list.toString());
                    break;
                }
                case "iflytek:iq:telephonematch": {
                    JsonArray list = new JsonArray();
                    String tels = q.text.toString();
                    for (String u : users.keySet()) {
                        String tel = str(users.get(u), "tel");
                        if (!tel.isEmpty() && tels.contains("\"" + tel + "\"")) list.add(detail(me, u));
                    }
                    reply = text(q, list.toString());
                    break;
                }
                case "iflytek:iq:group":
                    reply = "<group xmlns='iflytek:iq:group'>" + esc(group(me, type, q.text.toString())) + "</group>";
                    break;
                default:
                    break;
            }
        }
        if (reply == null) {
            s.send("<iq type='error' id='" + esc(id) + "'" + fromAttr + "><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        } else {
            s.send("<iq type='result' id='" + esc(id) + "'" + fromAttr + " to='" + s.fullJid() + "'>" + reply + "</iq>");
        }
    }

    private static String text(El q, String json) {
        return "<" + q.name + " xmlns='" + q.ns + "'>" + esc(json) + "</" + q.name + ">";
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Undoes the client's escaping of capitals: "$a" is "A". */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '$' && i + 1 < s.length()) b.append(Character.toUpperCase(s.charAt(++i)));
            else b.append(c);
        }
        return b.toString();
    }

    private String roster(String me, String type, El q) {
        Map<String, String[]> r = rosters.get(me);
        if ("get".equals(type)) {
            StringBuilder b = new StringBuilder("<query xmlns='jabber:iq:roster'>");
            for (Map.Entry<String, String[]> e : r.entrySet()) {
                b.append("<item jid='").append(bare(e.getKey())).append("' name='").append(esc(e.getValue()[0]))
                        .append("' subscription='").append(e.getValue()[1]).append("'/>");
            }
            return b.append("</query>").toString();
        }
        // A roster set here changes only the stored entries and answers with an empty result; no
        // roster push goes to the user's connection. Removing an item drops only this user's own
        // entry and tells the peer nothing. An XMPP server pushes each roster change to the user's
        // resources, and on removal it also cancels the subscriptions in both directions with the
        // contact.
        for (El item : q.kids) {
            String peer = local(item.a("jid"));
            if (!users.containsKey(peer)) return null;
            if ("remove".equals(item.a("subscription"))) {
                r.remove(peer);
            } else {
                String[] it = r.computeIfAbsent(peer, k -> new String[]{"", "none"});
                if (item.a("name") != null) it[0] = item.a("name");
            }
        }
        return "";
    }

    /** The UserDetailVO JSON of a user as {@code me} sees it. */
    private JsonObject detail(String me, String who) {
        JsonObject u = users.get(who), o = new JsonObject();
        if (u == null) return o;
        o.addProperty("userName", who);
        o.addProperty("jid", who);
        o.addProperty("name", str(u, "name"));
        o.addProperty("nick", str(u, "nick"));
        o.addProperty("sex", "2".equals(str(u, "sex")) ? 2 : 1);
        o.addProperty("tel", str(u, "tel"));
        o.addProperty("email", str(u, "email"));
        o.addProperty("job", str(u, "role"));
        o.addProperty("organization", str(u, "school"));
        o.addProperty("school", str(u, "school"));
        o.addProperty("subject", str(u, "subject"));
        o.addProperty("position", str(u, "user_position"));
        o.addProperty("appellation", str(u, "user_title"));
        o.addProperty("personalProfile", str(u, "intro"));
        o.addProperty("photo", str(u, "photo"));
        o.addProperty("acceptAsk", u.has("acceptAsk") ? u.get("acceptAsk").getAsInt() : 0);
        o.addProperty("blackList", blacklists.get(me).contains(who) ? 1 : 0);
        return o;
    }

    private JsonObject setDetail(String me, String json) {
        JsonObject in = new JsonParser().parse(json).getAsJsonObject(), u = users.get(me);
        for (String key : new String[]{"nick", "photo", "acceptAsk"}) {
            if (in.has(key) && !in.get(key).isJsonNull()) u.add(key, in.get(key));
        }
        JsonObject o = detail(me, me);
        o.addProperty("opFlag", "1");
        return o;
    }

    private JsonObject chatlogs(String me, String peer, El q) {
        long before = Long.parseLong(q.a("b"));
        int max = Integer.parseInt(q.a("l"));
        boolean group = "2".equals(q.a("t"));
        List<Msg> hits = new ArrayList<>();
        for (Msg m : messages) {
            boolean mine = group ? m.group && m.to.equals(peer)
                    : !m.group && (m.from.equals(me) && m.to.equals(peer) || m.from.equals(peer) && m.to.equals(me));
            if (mine && m.time < before) hits.add(m);
        }
        JsonArray items = new JsonArray();
        for (Msg m : hits.subList(Math.max(0, hits.size() - max), hits.size())) {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", m.id);
            o.addProperty("mimeType", m.mime);
            o.addProperty("content", m.content);
            o.addProperty("sender", m.from);
            o.addProperty("receiver", m.to);
            o.addProperty("sendTime", m.time);
            o.addProperty("fileName", m.fileName);
            o.addProperty("fileSize", m.fileSize);
            o.addProperty("seconds", m.seconds);
            items.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("item", items);
        o.addProperty("hasMore", hits.size() > max);
        return o;
    }

    // ------------------------------------------------------------------ groups

    private JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("teamId", g.id);
        o.addProperty("teamName", g.name);
        o.addProperty("photo", g.photo);
        o.addProperty("adminId", g.admin);
        o.addProperty("memberSize", g.members.size());
        JsonArray list = new JsonArray();
        for (String m : g.members) list.add(member(g, m));
        o.add("groupMemberVO", list);
        return o;
    }

    private JsonObject member(Group g, String m) {
        JsonObject u = users.get(m), o = new JsonObject();
        o.addProperty("userName", m);
        o.addProperty("name", str(u, "name"));
        o.addProperty("nick", str(u, "nick"));
        o.addProperty("photo", str(u, "photo"));
        o.addProperty("lvl", m.equals(g.admin) ? 1 : 3);
        return o;
    }

    /** One group operation; returns the reply text. */
    private String group(String me, String type, String json) {
        JsonObject op = new JsonParser().parse(json).getAsJsonObject();
        Group g = op.has("groupCode") ? groups.get(local(op.get("groupCode").getAsString())) : null;
        if ("get".equals(type)) return g == null ? "null" : groupJson(g).toString();
        int kind = op.has("type") ? op.get("type").getAsInt() : -1;
        List<String> names = new ArrayList<>();
        if (op.has("userNames")) for (JsonElement e : op.getAsJsonArray("userNames")) names.add(local(e.getAsString()));
        long t = System.currentTimeMillis();
        if (kind == 0) {
            g = new Group();
            g.id = "room" + nextRoom++;
            while (groups.containsKey(g.id)) g.id = "room" + nextRoom++;
            g.name = op.has("groupName") ? op.get("groupName").getAsString() : "";
            g.admin = me;
            g.members.add(me);
            for (String n : names) if (users.containsKey(n) && !g.members.contains(n)) g.members.add(n);
            groups.put(g.id, g);
            for (String m : g.members) groupPresence(g, me, m, "subscribed", "<xgroup xmlns='iflytek:x:xgroup' t='" + t + "' c='1'/>");
            return g.id;
        }
        if (g == null || !g.members.contains(me)) return "0";
        if (kind == 1) {
            JsonArray added = new JsonArray();
            List<String> old = new ArrayList<>(g.members);
            for (String n : names) {
                if (users.containsKey(n) && !g.members.contains(n)) {
                    g.members.add(n);
                    added.add(member(g, n));
                    groupPresence(g, me, n, "subscribed", "<xgroup xmlns='iflytek:x:xgroup' t='" + t + "'/>");
                }
            }
            if (added.size() > 0) {
                for (String m : old) groupPresence(g, me, m, "newmember", "<newmember xmlns='iflytek:x:newmember' t='" + t + "'>" + esc(added.toString()) + "</newmember>");
            }
            return "1";
        }
        if (kind == 2) {
            if (names.size() == 1 && names.get(0).equals(me)) {
                g.members.remove(me);
                if (g.members.isEmpty()) groups.remove(g.id);
                else if (me.equals(g.admin)) g.admin = g.members.get(0);
                for (String m : g.members) groupPresence(g, me, m, "exitmember", "<xgroup xmlns='iflytek:x:xgroup' t='" + t + "'/>");
                return "1";
            }
            JsonArray removed = new JsonArray();
            for (String n : names) {
                if (!n.equals(me) && g.members.remove(n)) {
                    removed.add(n);
                    groupPresence(g, me, n, "unsubscribed", "");
                }
            }
            for (String m : g.members) groupPresence(g, me, m, "delmember", "<delmember xmlns='iflytek:x:delmember' t='" + t + "'>" + esc(removed.toString()) + "</delmember>");
            return "1";
        }
        if (kind == 3) {
            g.name = op.has("groupName") ? op.get("groupName").getAsString() : "";
            for (String m : g.members) groupPresence(g, me, m, "updatename", "<updatename xmlns='iflytek:x:updatename' t='" + t + "'>" + esc(g.name) + "</updatename>");
            return "1";
        }
        return "0";
    }

    private void groupPresence(Group g, String actor, String to, String type, String ext) {
        deliver(to, "<presence from='" + g.id + CONFERENCE + "/" + actor + "' to='" + bare(to) + "' type='" + type + "'>" + ext + "</presence>");
    }

    // ------------------------------------------------------------------ presence and messages

    private synchronized void presence(Session s, El p) {
        String type = p.a("type"), to = p.a("to"), me = s.user;
        if (to == null) {
            // Only a first presence with no type counts here: it marks the session available and
            // hands over stored stanzas. A presence of type unavailable never clears the flag, and
            // presence is never broadcast to roster contacts. No contact's presence is sent back
            // either. An XMPP server broadcasts a user's availability and unavailability to
            // subscribed contacts and probes the contacts' current presence for the user.
            if (type == null && !s.available) {
                s.available = true;
                flush(s);
            }
            return;
        }
        String peer = local(to);
        if (!users.containsKey(peer) || type == null) return;
        Map<String, String[]> mine = rosters.get(me), theirs = rosters.get(peer);
        String extra = "";
        switch (type) {
            case "subscribe":
                if (theirs.containsKey(me) && "both".equals(theirs.get(me)[1])) {
                    mine.computeIfAbsent(peer, k -> new String[]{"", "none"})[1] = "both";
                    return;
                }
                if (users.get(peer).has("acceptAsk") && users.get(peer).get("acceptAsk").getAsInt() == 1) return;
                break;
            case "subscribed":
                mine.computeIfAbsent(peer, k -> new String[]{"", "none"})[1] = "both";
                theirs.computeIfAbsent(me, k -> new String[]{"", "none"})[1] = "both";
                extra = "<roster xmlns='iflytek:x:roster' t='1'/>";
                // the accepter learns of the friendship the same way
                deliver(me, "<presence from='" + bare(peer) + "' to='" + bare(me) + "' type='subscribed'/>");
                break;
            case "unsubscribe":
                mine.remove(peer);
                theirs.remove(me);
                break;
            // An unsubscribed presence is dropped here, so the peer's entry and its both
            // subscription stay as they were and the peer is not told. An XMPP server cancels the
            // peer's subscription to this user and forwards the unsubscribed presence to the peer.
            case "unsubscribed":
                return;
            default:
                return;
        }
        deliver(peer, "<presence from='" + bare(me) + "' to='" + bare(peer) + "' type='" + type + "'>" + extra + "</presence>");
    }

    /** Sends a stanza to a user who is available, else keeps it for the next available presence. */
    private void deliver(String user, String xml) {
        Session s = sessions.get(user);
        if (s != null && s.available) s.send(xml);
        else offline.computeIfAbsent(user, k -> new ArrayList<>()).add(xml);
    }

    /** Delivers what waited: stanzas in order, and per conversation the newest message with the count of older ones. */
    private void flush(Session s) {
        List<Object> waiting = offline.remove(s.user);
        if (waiting == null) return;
        Map<String, List<Msg>> byChat = new LinkedHashMap<>();
        for (Object o : waiting) {
            if (o instanceof String) s.send((String) o);
            else byChat.computeIfAbsent(((Msg) o).group ? ((Msg) o).to : ((Msg) o).from, k -> new ArrayList<>()).add((Msg) o);
        }
        for (List<Msg> list : byChat.values()) s.send(messageXml(list.get(list.size() - 1), s.user, list.size() - 1));
    }

    private synchronized void message(Session s, El m) {
        String me = s.user, to = m.a("to"), id = m.a("id");
        if (to == null) return;
        String peer = local(to);
        if (m.kid("read", "urn:xmpp:receipts") != null) {
            unread.computeIfAbsent(me, k -> new ConcurrentHashMap<>()).remove(peer);
            return;
        }
        El body = m.kid("body", null);
        if (body == null) return;
        boolean group = "groupchat".equals(m.a("type"));
        Group g = group ? groups.get(peer) : null;
        String ackFrom = group ? peer + CONFERENCE : bare(peer);
        for (Msg old : messages) {
            if (old.id.equals(id) && old.from.equals(me)) {
                s.send(ack(ackFrom, s, id, old.time, false));
                return;
            }
        }
        long now = lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        boolean reject = group ? g == null || !g.members.contains(me)
                : !users.containsKey(peer) || !rosters.get(peer).containsKey(me) || !"both".equals(rosters.get(peer).get(me)[1])
                || blacklists.get(peer).contains(me);
        if (reject) {
            s.send(ack(ackFrom, s, id, now, true));
            return;
        }
        JsonObject in = new JsonParser().parse(body.text.toString()).getAsJsonObject();
        Msg msg = new Msg();
        msg.id = id == null ? Long.toHexString(System.nanoTime()) : id;
        msg.from = me;
        msg.to = peer;
        msg.group = group;
        msg.time = now;
        msg.mime = in.get("mimeType").getAsInt();
        msg.content = str(in, "content");
        FileServer.Stored f = msg.mime > 0 ? FileServer.meta(msg.content) : null;
        if (f != null) {
            msg.fileName = f.name;
            msg.fileSize = f.size;
            msg.seconds = f.seconds;
        }
        messages.add(msg);
        s.send(ack(ackFrom, s, id, now, false));
        for (String r : group ? g.members : List.of(peer)) {
            if (r.equals(me)) continue;
            unread.computeIfAbsent(r, k -> new ConcurrentHashMap<>()).merge(group ? peer : me, 1, Integer::sum);
            Session rs = sessions.get(r);
            if (rs != null && rs.available) rs.send(messageXml(msg, r, 0));
            else offline.computeIfAbsent(r, k -> new ArrayList<>()).add(msg);
        }
    }

    private static String ack(String from, Session s, String id, long time, boolean reject) {
        return "<message from='" + esc(from) + "' to='" + s.fullJid() + "'><received xmlns='urn:xmpp:receipts' id='" + esc(id)
                + "' t='" + time + "'" + (reject ? " reject='1'" : "") + "/></message>";
    }

    private String messageXml(Msg m, String receiver, int older) {
        JsonObject b = new JsonObject();
        b.addProperty("mimeType", m.mime);
        b.addProperty("content", m.content);
        b.addProperty("time", m.time);
        b.addProperty("unreadSize", unread.getOrDefault(receiver, Map.of()).getOrDefault(m.group ? m.to : m.from, 0));
        b.addProperty("offlineSize", older);
        if (m.fileName != null) b.addProperty("fileName", m.fileName);
        b.addProperty("fileSize", m.fileSize);
        b.addProperty("seconds", m.seconds);
        String from = m.group ? m.to + CONFERENCE + "/" + m.from : bare(m.from) + "/Android";
        return "<message from='" + from + "' to='" + bare(receiver) + "/Android' type='" + (m.group ? "groupchat" : "chat")
                + "' id='" + esc(m.id) + "'><body>" + esc(new Gson().toJson(b)) + "</body></message>";
    }
}
