/*
 * Part of the stand-in servers (see StubServers): the XMPP stand-in for the app's Openfire-style chat server.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's Openfire-style XMPP server (im.acme.example:5222, domain "localhost"):
 * plain-socket XMPP without TLS, SASL DIGEST-MD5 (and PLAIN), in-band registration, resource bind,
 * vcard-temp, roster with subscriptions, presence, message routing with offline storage, XEP-0199
 * ping, and a stream conflict error for the older session when the same account binds the same
 * resource again. Accounts are the DataStore's, shared with the REST stand-in.
 */
final class XmppStub {

    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private final DataStore store;
    private final String domain;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final Map<String, List<String>> offline = new LinkedHashMap<String, List<String>>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket serverSocket;
    private int idCounter;

    XmppStub(DataStore store) {
        this.store = store;
        this.domain = store.xmppDomain;
    }

    void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket s = serverSocket.accept();
                        Session session = new Session(s);
                        sessions.add(session);
                        Thread st = new Thread(session, "xmpp-stub-session");
                        st.setDaemon(true);
                        st.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "xmpp-stub-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
        sessions.clear();
    }

    /** Tells every open session that the server shuts down (stream error system-shutdown); the listener stays up. */
    void systemShutdown() {
        for (Session s : sessions) {
            s.send("<stream:error><system-shutdown xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
            s.close();
        }
    }

    private synchronized String nextId() {
        return "stub" + (++idCounter);
    }

    String bareJid(String username) {
        return DataStore.escapeLocalpart(username) + "@" + domain;
    }

    /** [localpart key, resource or null], or null when the JID is not a user of this domain. */
    private String[] userOf(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/', at + 1);
        if (at <= 0) {
            return null;
        }
        String host = slash < 0 ? jid.substring(at + 1) : jid.substring(at + 1, slash);
        if (!host.equalsIgnoreCase(domain)) {
            return null;
        }
        return new String[]{DataStore.key(jid.substring(0, at)), slash < 0 ? null : jid.substring(slash + 1)};
    }

    private boolean isServer(String to) {
        if (to == null) {
            return true;
        }
        String t = to;
        int slash = t.indexOf('/');
        if (slash >= 0) {
            t = t.substring(0, slash);
        }
        return t.equalsIgnoreCase(domain);
    }

    private boolean isOtherDomain(String to) {
        if (to == null) {
            return false;
        }
        int at = to.indexOf('@');
        int slash = to.indexOf('/', at + 1);
        String host = slash < 0 ? to.substring(at + 1) : to.substring(at + 1, slash);
        return !host.equalsIgnoreCase(domain);
    }

    private List<Session> boundSessions(String key) {
        List<Session> l = new ArrayList<Session>();
        for (Session s : sessions) {
            if (s.resource != null && key.equals(s.key)) {
                l.add(s);
            }
        }
        return l;
    }

    private List<Session> availableSessions(String key) {
        List<Session> l = new ArrayList<Session>();
        for (Session s : boundSessions(key)) {
            if (s.available) {
                l.add(s);
            }
        }
        return l;
    }

    private void deliverToUser(String key, String xml, boolean storeOffline) {
        List<Session> targets = availableSessions(key);
        if (targets.isEmpty()) {
            if (storeOffline) {
                synchronized (offline) {
                    List<String> l = offline.get(key);
                    if (l == null) {
                        l = new ArrayList<String>();
                        offline.put(key, l);
                    }
                    l.add(xml);
                }
            }
            return;
        }
        for (Session s : targets) {
            s.send(xml);
        }
    }

    private static String attr(String name, String value) {
        return value == null ? "" : " " + name + "=\"" + Xml.escape(value) + "\"";
    }

    private static String withFrom(Xml.Element stanza, String from) {
        stanza.attrs.put("from", from);
        return stanza.toXml();
    }

    // ---- roster ----

    private String itemXml(DataStore.RosterItem item) {
        StringBuilder b = new StringBuilder("<item").append(attr("jid", bareJid(item.username)))
                .append(attr("name", item.name)).append(attr("subscription", item.subscription))
                .append(attr("ask", item.ask));
        if (item.groups.isEmpty()) {
            return b.append("/>").toString();
        }
        b.append('>');
        for (String g : item.groups) {
            b.append("<group>").append(Xml.escape(g)).append("</group>");
        }
        return b.append("</item>").toString();
    }

    private void pushRoster(String key, DataStore.RosterItem item) {
        for (Session s : boundSessions(key)) {
            s.send("<iq type=\"set\"" + attr("id", nextId()) + attr("to", s.fullJid())
                    + "><query xmlns=\"jabber:iq:roster\">" + itemXml(item) + "</query></iq>");
        }
    }

    private DataStore.RosterItem rosterItem(DataStore.Account owner, DataStore.Account contact) {
        String k = DataStore.key(contact.username);
        DataStore.RosterItem item = owner.roster.get(k);
        if (item == null) {
            item = new DataStore.RosterItem(contact.username);
            owner.roster.put(k, item);
        }
        return item;
    }

    private static String addSub(String sub, String part) {
        if (sub.equals("both") || sub.equals(part)) {
            return sub;
        }
        return sub.equals("none") ? part : "both";
    }

    private static String removeSub(String sub, String part) {
        if (sub.equals("both")) {
            return part.equals("to") ? "from" : "to";
        }
        return sub.equals(part) ? "none" : sub;
    }

    /** Subscription presences: updates both rosters, pushes them, and delivers the presence. */
    private void subscription(Session from, DataStore.Account contact, String type, Xml.Element stanza) {
        DataStore.Account self = store.account(from.key);
        String selfKey = from.key;
        String contactKey = DataStore.key(contact.username);
        String fromBare = bareJid(self.username);
        List<DataStore.RosterItem[]> pushes = new ArrayList<DataStore.RosterItem[]>();
        synchronized (store) {
            DataStore.RosterItem mine = rosterItem(self, contact);
            DataStore.RosterItem theirs = null;
            if (type.equals("subscribe")) {
                if (!mine.subscription.equals("to") && !mine.subscription.equals("both")) {
                    mine.ask = "subscribe";
                }
            } else if (type.equals("subscribed")) {
                mine.subscription = addSub(mine.subscription, "from");
                theirs = rosterItem(contact, self);
                theirs.subscription = addSub(theirs.subscription, "to");
                theirs.ask = null;
            } else if (type.equals("unsubscribe")) {
                mine.subscription = removeSub(mine.subscription, "to");
                mine.ask = null;
                theirs = contact.roster.get(selfKey);
                if (theirs != null) {
                    theirs.subscription = removeSub(theirs.subscription, "from");
                }
            } else if (type.equals("unsubscribed")) {
                mine.subscription = removeSub(mine.subscription, "from");
                theirs = contact.roster.get(selfKey);
                if (theirs != null) {
                    theirs.subscription = removeSub(theirs.subscription, "to");
                    theirs.ask = null;
                }
            }
            pushes.add(new DataStore.RosterItem[]{mine, theirs});
        }
        for (DataStore.RosterItem[] p : pushes) {
            pushRoster(selfKey, p[0]);
            if (p[1] != null) {
                pushRoster(contactKey, p[1]);
            }
        }
        stanza.attrs.remove("to");
        stanza.attrs.put("to", bareJid(contact.username));
        // subscription requests wait for the contact's next log-in, like offline messages
        deliverToUser(contactKey, withFrom(stanza, fromBare), type.equals("subscribe"));
        if (type.equals("subscribed") && from.available && from.lastPresence != null) {
            for (Session s : availableSessions(contactKey)) {
                s.send(presenceFrom(from, s.fullJid()));
            }
        } else if (type.equals("unsubscribed")) {
            for (Session s : availableSessions(contactKey)) {
                s.send("<presence type=\"unavailable\"" + attr("from", from.fullJid()) + attr("to", s.fullJid()) + "/>");
            }
        }
    }

    private String presenceFrom(Session from, String to) {
        try {
            Xml.Element p = Xml.parse(from.lastPresence);
            p.attrs.put("from", from.fullJid());
            p.attrs.put("to", to);
            return p.toXml();
        } catch (IOException e) {
            return "<presence" + attr("from", from.fullJid()) + attr("to", to) + "/>";
        }
    }

    // ---- sessions ----

    private final class Session implements Runnable {
        private final Socket socket;
        private Writer out;
        private String streamId;
        /** Set once SASL has succeeded. */
        String key;
        String localpart;
        String resource;
        boolean available;
        String lastPresence;
        private String nonce;
        private boolean awaitingFinalResponse;
        private volatile boolean closed;

        Session(Socket socket) {
            this.socket = socket;
        }

        String fullJid() {
            return localpart + "@" + domain + "/" + resource;
        }

        synchronized void send(String xml) {
            if (closed) {
                return;
            }
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (closed) {
                return;
            }
            closed = true;
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (available) {
                available = false;
                broadcastPresence("<presence type=\"unavailable\"/>");
            }
        }

        /** Kicked by a newer log-in of the same account and resource. */
        void conflict() {
            send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/>"
                    + "<text xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\" xml:lang=\"en\">Replaced by new connection</text>"
                    + "</stream:error></stream:stream>");
            close();
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Xml reader = new Xml(new InputStreamReader(new BufferedInputStream(socket.getInputStream()), StandardCharsets.UTF_8));
                while (!closed) {
                    Xml.Event e = reader.next();
                    if (e == null) {
                        break;
                    }
                    if (e.streamOpen != null) {
                        openStream();
                    } else if (e.streamClose) {
                        send("</stream:stream>");
                        break;
                    } else if (e.stanza != null) {
                        handle(e.stanza);
                    }
                }
            } catch (IOException e) {
                // connection dropped
            } catch (RuntimeException e) {
                e.printStackTrace();
                send("<stream:error><internal-server-error xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
            } finally {
                close();
            }
        }

        private void openStream() {
            streamId = Long.toHexString(random.nextLong());
            StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>")
                    .append("<stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\" xmlns=\"jabber:client\"")
                    .append(attr("from", domain)).append(attr("id", streamId))
                    .append(" xml:lang=\"en\" version=\"1.0\">");
            b.append("<stream:features>");
            if (key == null) {
                // no starttls: the app's SecurityMode.ifpossible then stays on the plain socket
                b.append("<mechanisms xmlns=\"").append(SASL).append("\">")
                        .append("<mechanism>DIGEST-MD5</mechanism><mechanism>PLAIN</mechanism></mechanisms>")
                        .append("<register xmlns=\"http://jabber.org/features/iq-register\"/>");
            } else {
                b.append("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>")
                        .append("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
            }
            b.append("</stream:features>");
            send(b.toString());
        }

        private void handle(Xml.Element st) throws IOException {
            if (SASL.equals(st.ns())) {
                sasl(st);
                return;
            }
            if (st.name.equals("iq")) {
                iq(st);
            } else if (resource == null) {
                send("<stream:error><not-authorized xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
                close();
            } else if (st.name.equals("message")) {
                message(st);
            } else if (st.name.equals("presence")) {
                presence(st);
            }
        }

        // ---- SASL ----

        private void sasl(Xml.Element st) {
            String text = st.text.toString().trim();
            if (st.name.equals("auth")) {
                String mech = st.attr("mechanism");
                if ("DIGEST-MD5".equals(mech)) {
                    nonce = Base64.getEncoder().encodeToString(randomBytes(24));
                    String challenge = "realm=\"" + domain + "\",nonce=\"" + nonce
                            + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess";
                    send("<challenge xmlns=\"" + SASL + "\">" + b64(challenge) + "</challenge>");
                } else if ("PLAIN".equals(mech)) {
                    String[] parts = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8).split("\u0000", -1);
                    if (parts.length == 3 && checkPassword(parts[1], parts[2])) {
                        succeed(parts[1]);
                    } else {
                        fail("not-authorized");
                    }
                } else {
                    fail("invalid-mechanism");
                }
            } else if (st.name.equals("response")) {
                if (awaitingFinalResponse) {
                    awaitingFinalResponse = false;
                    send("<success xmlns=\"" + SASL + "\"/>");
                    return;
                }
                digestResponse(text);
            } else if (st.name.equals("abort")) {
                fail("aborted");
            }
        }

        private void digestResponse(String text) {
            if (nonce == null || text.isEmpty()) {
                fail("malformed-request");
                return;
            }
            Map<String, String> d = directives(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8));
            String user = d.get("username");
            DataStore.Account a = store.account(user);
            if (a == null || !nonce.equals(d.get("nonce"))) {
                fail("not-authorized");
                return;
            }
            String realm = d.containsKey("realm") ? d.get("realm") : "";
            String uri = d.get("digest-uri");
            String expected = digest(user, realm, a.password, d, "AUTHENTICATE:" + uri);
            if (!expected.equalsIgnoreCase(d.get("response"))) {
                fail("not-authorized");
                return;
            }
            String rspauth = digest(user, realm, a.password, d, ":" + uri);
            awaitingFinalResponse = true;
            key = DataStore.key(user);
            localpart = DataStore.escapeLocalpart(a.username);
            send("<challenge xmlns=\"" + SASL + "\">" + b64("rspauth=" + rspauth) + "</challenge>");
        }

        private String digest(String user, String realm, String password, Map<String, String> d, String a2) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] h = md5.digest((user + ":" + realm + ":" + password).getBytes(StandardCharsets.UTF_8));
                String tail = ":" + d.get("nonce") + ":" + d.get("cnonce") + (d.get("authzid") != null ? ":" + d.get("authzid") : "");
                byte[] t = tail.getBytes(StandardCharsets.UTF_8);
                byte[] a1 = new byte[h.length + t.length];
                System.arraycopy(h, 0, a1, 0, h.length);
                System.arraycopy(t, 0, a1, h.length, t.length);
                String ha1 = hex(md5.digest(a1));
                String ha2 = hex(md5.digest(a2.getBytes(StandardCharsets.UTF_8)));
                String qop = d.containsKey("qop") ? d.get("qop") : "auth";
                return hex(md5.digest((ha1 + ":" + d.get("nonce") + ":" + d.get("nc") + ":" + d.get("cnonce") + ":" + qop + ":" + ha2)
                        .getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private boolean checkPassword(String user, String password) {
            DataStore.Account a = store.account(user);
            return a != null && a.password.equals(password);
        }

        private void succeed(String user) {
            key = DataStore.key(user);
            localpart = DataStore.escapeLocalpart(store.account(user).username);
            send("<success xmlns=\"" + SASL + "\"/>");
        }

        private void fail(String condition) {
            nonce = null;
            awaitingFinalResponse = false;
            key = null;
            send("<failure xmlns=\"" + SASL + "\"><" + condition + "/></failure>");
        }

        // ---- IQ ----

        private void iq(Xml.Element st) {
            String type = st.attr("type");
            String to = st.attr("to");
            String id = st.attr("id");
            Xml.Element q = st.first();
            String ns = q == null ? null : q.ns();
            if ("result".equals(type) || "error".equals(type)) {
                if (resource != null && !isServer(to)) {
                    routeIq(st);
                }
                return;
            }
            if (q == null) {
                error(st, "cancel", "bad-request");
                return;
            }
            if ("jabber:iq:register".equals(ns)) {
                register(st, q);
                return;
            }
            if (key == null) {
                error(st, "auth", "not-authorized");
                return;
            }
            if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
                bind(st, q);
                return;
            }
            if (resource == null) {
                error(st, "wait", "unexpected-request");
                return;
            }
            String[] target = userOf(to);
            boolean toSelf = target != null && target[0].equals(key) && target[1] == null;
            if (isServer(to) || toSelf) {
                if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns)) {
                    result(st, "");
                } else if ("jabber:iq:roster".equals(ns)) {
                    roster(st, q);
                } else if ("vcard-temp".equals(ns)) {
                    vcard(st, q, store.account(key), true);
                } else if ("http://jabber.org/protocol/disco#info".equals(ns) && !toSelf) {
                    result(st, "<query xmlns=\"http://jabber.org/protocol/disco#info\">"
                            + "<identity category=\"server\" type=\"im\" name=\"stub\"/>"
                            + "<feature var=\"http://jabber.org/protocol/disco#info\"/>"
                            + "<feature var=\"urn:xmpp:ping\"/><feature var=\"vcard-temp\"/>"
                            + "<feature var=\"jabber:iq:register\"/><feature var=\"jabber:iq:roster\"/></query>");
                } else if ("http://jabber.org/protocol/disco#items".equals(ns) && !toSelf) {
                    result(st, "<query xmlns=\"http://jabber.org/protocol/disco#items\"/>");
                } else {
                    error(st, "cancel", "service-unavailable");
                }
                return;
            }
            if (target == null) {
                error(st, "cancel", isOtherDomain(to) ? "remote-server-not-found" : "service-unavailable");
                return;
            }
            DataStore.Account other = store.account(target[0]);
            if (other == null) {
                error(st, "cancel", "service-unavailable");
                return;
            }
            if (target[1] == null) {
                // a bare JID: the server answers for the user
                if ("vcard-temp".equals(ns) && "get".equals(type)) {
                    vcard(st, q, other, false);
                } else {
                    error(st, "cancel", "service-unavailable");
                }
                return;
            }
            routeIq(st);
        }

        private void routeIq(Xml.Element st) {
            String[] target = userOf(st.attr("to"));
            if (target != null && target[1] != null) {
                for (Session s : boundSessions(target[0])) {
                    if (target[1].equals(s.resource)) {
                        s.send(withFrom(st, fullJid()));
                        return;
                    }
                }
            }
            if (!"result".equals(st.attr("type")) && !"error".equals(st.attr("type"))) {
                error(st, "cancel", "service-unavailable");
            }
        }

        private void result(Xml.Element req, String payload) {
            send("<iq type=\"result\"" + attr("id", req.attr("id")) + attr("from", req.attr("to"))
                    + attr("to", resource == null ? null : fullJid()) + ">" + payload + "</iq>");
        }

        private void error(Xml.Element req, String type, String condition) {
            Xml.Element q = req.first();
            send("<iq type=\"error\"" + attr("id", req.attr("id")) + attr("from", req.attr("to"))
                    + attr("to", resource == null ? null : fullJid()) + ">" + (q == null ? "" : q.toXml())
                    + "<error type=\"" + type + "\"><" + condition + " xmlns=\"" + STANZAS + "\"/></error></iq>");
        }

        private void register(Xml.Element st, Xml.Element q) {
            if ("get".equals(st.attr("type"))) {
                result(st, "<query xmlns=\"jabber:iq:register\"><instructions>Choose a user name and password.</instructions>"
                        + "<username/><password/><email/><name/></query>");
                return;
            }
            String username = q.childText("username");
            String password = q.childText("password");
            if (key != null) {
                // logged in: a new password for the own account
                DataStore.Account self = store.account(key);
                if (password == null || password.isEmpty() || (username != null && !DataStore.key(username).equals(key))) {
                    error(st, "modify", "not-acceptable");
                    return;
                }
                synchronized (store) {
                    self.password = password;
                }
                result(st, "");
                return;
            }
            if (username == null || username.trim().isEmpty() || password == null || password.isEmpty()) {
                error(st, "modify", "not-acceptable");
                return;
            }
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (Xml.Element f : q.children) {
                if (!f.name.equals("username") && !f.name.equals("password")) {
                    fields.put(f.name, f.text.toString());
                }
            }
            if (store.register(username, password, fields) == null) {
                error(st, "cancel", "conflict");
            } else {
                result(st, "");
            }
        }

        private void bind(Xml.Element st, Xml.Element q) {
            String res = q.childText("resource");
            if (res == null || res.trim().isEmpty()) {
                res = Long.toHexString(random.nextLong());
            }
            for (Session s : boundSessions(key)) {
                if (s != this && res.equals(s.resource)) {
                    s.conflict();
                }
            }
            resource = res;
            result(st, "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + Xml.escape(fullJid()) + "</jid></bind>");
        }

        private void roster(Xml.Element st, Xml.Element q) {
            DataStore.Account self = store.account(key);
            if ("get".equals(st.attr("type"))) {
                StringBuilder b = new StringBuilder("<query xmlns=\"jabber:iq:roster\">");
                synchronized (store) {
                    for (DataStore.RosterItem item : self.roster.values()) {
                        b.append(itemXml(item));
                    }
                }
                result(st, b.append("</query>").toString());
                return;
            }
            Xml.Element itemEl = q.child("item");
            String[] target = itemEl == null ? null : userOf(itemEl.attr("jid"));
            DataStore.Account contact = target == null ? null : store.account(target[0]);
            if (contact == null) {
                error(st, "modify", "item-not-found");
                return;
            }
            result(st, "");
            String contactKey = DataStore.key(contact.username);
            if ("remove".equals(itemEl.attr("subscription"))) {
                DataStore.RosterItem removed;
                DataStore.RosterItem theirs;
                synchronized (store) {
                    removed = self.roster.remove(contactKey);
                    theirs = contact.roster.get(key);
                    if (theirs != null) {
                        theirs.subscription = "none";
                        theirs.ask = null;
                    }
                }
                if (removed != null) {
                    removed.subscription = "remove";
                    removed.ask = null;
                    pushRoster(key, removed);
                }
                if (theirs != null) {
                    pushRoster(contactKey, theirs);
                }
                return;
            }
            DataStore.RosterItem item;
            synchronized (store) {
                item = rosterItem(self, contact);
                item.name = itemEl.attr("name");
                item.groups.clear();
                for (Xml.Element g : itemEl.children) {
                    if (g.name.equals("group")) {
                        item.groups.add(g.text.toString());
                    }
                }
            }
            pushRoster(key, item);
        }

        private void vcard(Xml.Element st, Xml.Element q, DataStore.Account owner, boolean own) {
            if ("set".equals(st.attr("type"))) {
                if (!own) {
                    error(st, "auth", "forbidden");
                    return;
                }
                synchronized (store) {
                    owner.vcardXml = q.toXml();
                }
                result(st, "");
                return;
            }
            String xml;
            synchronized (store) {
                xml = owner.vcardXml;
            }
            result(st, xml != null ? xml : "<vCard xmlns=\"vcard-temp\"/>");
        }

        // ---- messages and presence ----

        private void message(Xml.Element st) {
            String to = st.attr("to");
            String[] target = userOf(to);
            if (target == null || store.account(target[0]) == null) {
                if (!"error".equals(st.attr("type"))) {
                    st.attrs.put("type", "error");
                    st.attrs.put("to", fullJid());
                    st.attrs.put("from", to == null ? domain : to);
                    st.children.add(errorElement(isOtherDomain(to) ? "remote-server-not-found" : "service-unavailable"));
                    send(st.toXml());
                }
                return;
            }
            String xml = withFrom(st, fullJid());
            if (target[1] != null) {
                for (Session s : availableSessions(target[0])) {
                    if (target[1].equals(s.resource)) {
                        s.send(xml);
                        return;
                    }
                }
            }
            String type = st.attr("type");
            deliverToUser(target[0], xml, type == null || "chat".equals(type) || "normal".equals(type));
        }

        private Xml.Element errorElement(String condition) {
            Xml.Element e = new Xml.Element("error");
            e.attrs.put("type", "cancel");
            Xml.Element c = new Xml.Element(condition);
            c.attrs.put("xmlns", STANZAS);
            e.children.add(c);
            return e;
        }

        private void presence(Xml.Element st) {
            String to = st.attr("to");
            String type = st.attr("type");
            if (to == null) {
                if (type == null || "unavailable".equals(type)) {
                    boolean initial = type == null && !available;
                    available = type == null;
                    st.attrs.remove("from");
                    lastPresence = st.toXml();
                    broadcastPresence(lastPresence);
                    if (initial) {
                        initialPresence();
                    }
                }
                return;
            }
            String[] target = userOf(to);
            DataStore.Account contact = target == null ? null : store.account(target[0]);
            if (contact == null) {
                if (!"error".equals(type) && !"unavailable".equals(type)) {
                    send("<presence type=\"error\"" + attr("from", to) + attr("to", fullJid()) + ">"
                            + errorElement(isOtherDomain(to) ? "remote-server-not-found" : "service-unavailable").toXml()
                            + "</presence>");
                }
                return;
            }
            if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type) || "unsubscribed".equals(type)) {
                subscription(this, contact, type, st);
            } else if (!"probe".equals(type)) {
                // directed presence
                String xml = withFrom(st, fullJid());
                for (Session s : availableSessions(target[0])) {
                    if (target[1] == null || target[1].equals(s.resource)) {
                        s.send(xml);
                    }
                }
            }
        }

        /** This session's presence to the contacts that are subscribed to it. */
        private void broadcastPresence(String presenceXml) {
            DataStore.Account self = key == null ? null : store.account(key);
            if (self == null || resource == null) {
                return;
            }
            List<DataStore.RosterItem> items;
            synchronized (store) {
                items = new ArrayList<DataStore.RosterItem>(self.roster.values());
            }
            for (DataStore.RosterItem item : items) {
                if (item.subscription.equals("from") || item.subscription.equals("both")) {
                    for (Session s : availableSessions(DataStore.key(item.username))) {
                        try {
                            Xml.Element p = Xml.parse(presenceXml);
                            p.attrs.put("from", fullJid());
                            p.attrs.put("to", s.fullJid());
                            s.send(p.toXml());
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }

        /** On the first available presence: the contacts' presences, then what waited offline. */
        private void initialPresence() {
            DataStore.Account self = store.account(key);
            List<DataStore.RosterItem> items;
            synchronized (store) {
                items = new ArrayList<DataStore.RosterItem>(self.roster.values());
            }
            for (DataStore.RosterItem item : items) {
                if (item.subscription.equals("to") || item.subscription.equals("both")) {
                    for (Session s : availableSessions(DataStore.key(item.username))) {
                        if (s.lastPresence != null) {
                            send(presenceFrom(s, fullJid()));
                        }
                    }
                }
            }
            List<String> waiting;
            synchronized (offline) {
                waiting = offline.remove(key);
            }
            if (waiting != null) {
                for (String xml : waiting) {
                    send(xml);
                }
            }
        }

        private byte[] randomBytes(int n) {
            byte[] b = new byte[n];
            random.nextBytes(b);
            return b;
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] d) {
        StringBuilder b = new StringBuilder();
        for (byte x : d) {
            b.append(String.format("%02x", x & 0xff));
        }
        return b.toString();
    }

    /** DIGEST-MD5 directives: key=value or key="quoted \"value\"", comma separated. */
    static Map<String, String> directives(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        int k = 0;
        while (k < s.length()) {
            while (k < s.length() && (s.charAt(k) == ',' || Character.isWhitespace(s.charAt(k)))) {
                k++;
            }
            int eq = s.indexOf('=', k);
            if (eq < 0) {
                break;
            }
            String name = s.substring(k, eq).trim();
            k = eq + 1;
            StringBuilder v = new StringBuilder();
            if (k < s.length() && s.charAt(k) == '"') {
                k++;
                while (k < s.length() && s.charAt(k) != '"') {
                    if (s.charAt(k) == '\\' && k + 1 < s.length()) {
                        k++;
                    }
                    v.append(s.charAt(k++));
                }
                k++;
            } else {
                while (k < s.length() && s.charAt(k) != ',') {
                    v.append(s.charAt(k++));
                }
            }
            m.put(name, v.toString().trim());
        }
        return m;
    }
}
