/*
 * Part of the stand-in servers (see StubServers): the state the HTTP and XMPP stand-ins share, seeded from stubs/server/data/server-data.json.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The state the stand-in servers share: seeded from data/server-data.json, then changed in memory by
 * the requests (accounts and vCards over XMPP and REST, code states over the ERP, uploads, records).
 */
final class DataStore {

    /** Where the data file and the pages are looked for: -Dstubs.server.dir, else this folder. */
    static final String DEFAULT_DIR = "stubs/server/data";

    static final class Account {
        final String username;
        String email;
        /** What the XMPP server checks: the MD5 hex of the user's password, as the app sends it. */
        String password;
        /** The stored vcard-temp element, as XML, or null. */
        String vcardXml;
        /**
         * Contacts keyed by key() of the contact's name, so a second entry for the same contact
         * replaces the first; insertion order is kept.
         */
        final Map<String, RosterItem> roster = new LinkedHashMap<String, RosterItem>();
        /**
         * The in-band registration fields passed to register, copied as they came, including
         * "email" when given.
         */
        final Map<String, String> attributes = new LinkedHashMap<String, String>();

        Account(String username) {
            this.username = username;
        }
    }

    /**
     * One contact in an account's roster; subscription starts at "none" when the seed data gives
     * none.
     */
    static final class RosterItem {
        final String username;
        String name;
        /** none, to, from or both. */
        String subscription = "none";
        /** "subscribe" while our request waits for the contact's answer. */
        String ask;
        final List<String> groups = new ArrayList<String>();

        RosterItem(String username) {
            this.username = username;
        }
    }

    /**
     * One issued code; the four ids are kept as text and compared with sameNumber, and product is
     * a key into products that may be null.
     */
    static final class Code {
        String code;
        String payload;
        String vid;
        String cid;
        String tid;
        String pid;
        /** active, inactive or cancelled. */
        String state;
        String product;
    }

    /**
     * A file taken by FileService/UploadFile; name is the generated path without the "group1/"
     * prefix, and is the key in uploads.
     */
    static final class Upload {
        final String name;
        final String originalName;
        final String contentType;
        final byte[] bytes;

        Upload(String name, String originalName, String contentType, byte[] bytes) {
            this.name = name;
            this.originalName = originalName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * The whole parsed JSON is kept because HttpStub reads some sections (scanService,
     * incompatibleModels, appVersions, sampleGoals, apkBaseUrl) straight from it on each request.
     */
    final Map<String, Object> raw;
    final String xmppDomain;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /**
     * Device uuid to account key; adduserbindaccount overwrites an existing binding for the same
     * uuid.
     */
    final Map<String, String> bindings = new LinkedHashMap<String, String>();
    /**
     * Searched front to back, so with duplicate codes the first seeded one wins.
     */
    final List<Code> codes = new ArrayList<Code>();
    /**
     * Keyed by product id; products without an id all land under "" and the last one wins.
     */
    final Map<String, Map<String, Object>> products = new LinkedHashMap<String, Map<String, Object>>();
    /**
     * Keyed by lower-cased userid, matching the lower-casing in erpUser.
     */
    final Map<String, Map<String, Object>> erpUsers = new LinkedHashMap<String, Map<String, Object>>();
    final Set<String> factories = new LinkedHashSet<String>();
    final Set<String> brandOrders = new LinkedHashSet<String>();
    final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    /** Scans looked up, transfer and sample uploads, code state changes and mails sent, in order. */
    final List<Map<String, Object>> scans = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /**
     * These record lists are synchronized lists because the HTTP handlers add to them without
     * holding the store's lock.
     */
    final List<Map<String, Object>> transferRecords = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    final List<Map<String, Object>> sampleRecords = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    final List<Map<String, Object>> codeOperations = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    final List<Map<String, Object>> mailOutbox = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /**
     * Seeds every map from the JSON; a missing section yields no entries because list and list2
     * turn anything that is not a list into an empty one, and missing fields take the defaults
     * given to str (a code with no state is "active").
     */
    @SuppressWarnings("unchecked")
    DataStore(Map<String, Object> data) {
        raw = data;
        xmppDomain = str(data.get("xmppDomain"), "localhost");
        for (Map<String, Object> p : list(data.get("products"))) {
            products.put(str(p.get("id"), ""), p);
        }
        for (Map<String, Object> c : list(data.get("codes"))) {
            Code code = new Code();
            code.code = str(c.get("code"), "");
            code.payload = str(c.get("payload"), null);
            code.vid = str(c.get("vid"), "");
            code.cid = str(c.get("cid"), "");
            code.tid = str(c.get("tid"), "");
            code.pid = str(c.get("pid"), "");
            code.state = str(c.get("state"), "active");
            code.product = str(c.get("product"), null);
            codes.add(code);
        }
        for (Map<String, Object> a : list(data.get("accounts"))) {
            Account account = new Account(str(a.get("username"), ""));
            account.email = str(a.get("email"), null);
            // The seed file holds plain passwords; the account keeps their MD5 hex, the same form
            // the REST password check compares against.
            account.password = md5Hex(str(a.get("password"), ""));
            Object vcard = a.get("vcard");
            if (vcard instanceof Map) {
                // Each vcard entry becomes an element named by its key with the value escaped,
                // e.g. {"NICKNAME": "scanner"} gives <vCard
                // xmlns="vcard-temp"><NICKNAME>scanner</NICKNAME></vCard>; keys are not escaped.
                StringBuilder b = new StringBuilder("<vCard xmlns=\"vcard-temp\">");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) vcard).entrySet()) {
                    b.append('<').append(e.getKey()).append('>').append(Xml.escape(String.valueOf(e.getValue())))
                            .append("</").append(e.getKey()).append('>');
                }
                account.vcardXml = b.append("</vCard>").toString();
            }
            for (Map<String, Object> r : list(a.get("roster"))) {
                RosterItem item = new RosterItem(str(r.get("username"), ""));
                item.name = str(r.get("name"), null);
                item.subscription = str(r.get("subscription"), "none");
                for (Object g : list2(r.get("groups"))) {
                    item.groups.add(String.valueOf(g));
                }
                account.roster.put(key(item.username), item);
            }
            // Two seeded accounts with the same key leave only the later one; its bindings are
            // still added afterwards.
            accounts.put(key(account.username), account);
            // A uuid listed under two accounts ends up bound to the later account.
            for (Object uuid : list2(a.get("bindings"))) {
                bindings.put(String.valueOf(uuid), key(account.username));
            }
        }
        for (Map<String, Object> u : list(data.get("erpUsers"))) {
            erpUsers.put(str(u.get("userid"), "").toLowerCase(Locale.ROOT), u);
        }
        for (Object f : list2(data.get("factories"))) {
            factories.add(String.valueOf(f));
        }
        for (Object o : list2(data.get("brandOrders"))) {
            brandOrders.add(String.valueOf(o));
        }
    }

    // ---- accounts ----

    /** Account names compare as the XMPP server does: XEP-0106 escapes undone, case folded. */
    static String key(String username) {
        return unescapeLocalpart(username == null ? "" : username.trim()).toLowerCase(Locale.ROOT);
    }

    /**
     * These methods lock the DataStore object itself, the same lock HttpStub takes with
     * synchronized (store), so both kinds of access exclude each other.
     */
    synchronized Account account(String username) {
        return accounts.get(key(username));
    }

    /** The account whose user name or e-mail address is the given one. */
    synchronized Account accountByNameOrEmail(String nameOrEmail) {
        Account a = account(nameOrEmail);
        // When the name matches an account it is returned at once; a null input returns whatever
        // account(null) found (the account keyed "", if any) without searching e-mails.
        if (a != null || nameOrEmail == null) {
            return a;
        }
        // E-mail addresses compare ignoring case after trimming the input; the first account in
        // insertion order wins.
        for (Account each : accounts.values()) {
            if (each.email != null && each.email.equalsIgnoreCase(nameOrEmail.trim())) {
                return each;
            }
        }
        return null;
    }

    /** In-band registration; null when the name is taken. */
    synchronized Account register(String username, String password, Map<String, String> fields) {
        // Taken is judged by key(), so names that differ only in case or escaping count as the
        // same name.
        if (accounts.containsKey(key(username))) {
            return null;
        }
        Account a = new Account(unescapeLocalpart(username));
        // Stored as given: unlike seeded passwords, nothing is hashed here.
        a.password = password;
        a.attributes.putAll(fields);
        // A non-empty "email" field wins; otherwise a '#' after the first character makes the
        // e-mail from the name.
        if (fields.get("email") != null && fields.get("email").length() > 0) {
            a.email = fields.get("email");
        } else if (a.username.indexOf('#') > 0) {
            // the app's account names are e-mail addresses with "@" written as "#"
            a.email = a.username.replace('#', '@');
        }
        accounts.put(key(username), a);
        return a;
    }

    // ---- codes ----

    /** The issued code the scanner or decoder read, by its 108-character code (any ",payload" cut off). */
    synchronized Code codeByText(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        // Only the text before the first comma is compared, ignoring case, e.g. "ABC,payload"
        // looks for "abc".
        int comma = t.indexOf(',');
        if (comma >= 0) {
            t = t.substring(0, comma);
        }
        for (Code c : codes) {
            if (c.code.equalsIgnoreCase(t)) {
                return c;
            }
        }
        return null;
    }

    /** The issued code with these ids; numbers compare without leading zeros ("001" is vid 1). */
    synchronized Code codeByIds(String vid, String cid, String tid, String pid) {
        // A null id never matches, since sameNumber returns false for null.
        for (Code c : codes) {
            if (sameNumber(c.vid, vid) && sameNumber(c.cid, cid) && sameNumber(c.tid, tid) && sameNumber(c.pid, pid)) {
                return c;
            }
        }
        return null;
    }

    static boolean sameNumber(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String x = a.trim();
        String y = b.trim();
        try {
            // Integers compare by value, so "001" equals "1" and "-0" equals "0"; if either side
            // is not an integer the trimmed texts must be equal.
            return new BigInteger(x).equals(new BigInteger(y));
        } catch (NumberFormatException e) {
            return x.equals(y);
        }
    }

    // ---- ERP ----

    synchronized Map<String, Object> erpUser(String userid) {
        if (userid == null) {
            return null;
        }
        Map<String, Object> u = erpUsers.get(userid.trim().toLowerCase(Locale.ROOT));
        if (u == null && userid.indexOf('#') > 0) {
            u = erpUsers.get(userid.trim().replace('#', '@').toLowerCase(Locale.ROOT));
        }
        return u;
    }

    // ---- helpers ----

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two lower-case hex digits and the result is 32 characters.
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Undoes XEP-0106 escaping ("\40" is "@", "\20" a space, ...). */
    static String unescapeLocalpart(String s) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\\' && k + 2 < s.length()) {
                String hex = s.substring(k + 1, k + 3);
                // Only the ten escape codes that escapeLocalpart writes are undone; any other
                // backslash sequence is copied through as it stands.
                int v = "20 22 26 27 2f 3a 3c 3e 40 5c".indexOf(hex.toLowerCase(Locale.ROOT)) >= 0
                        ? Integer.parseInt(hex, 16) : -1;
                if (v >= 0) {
                    b.append((char) v);
                    k += 2;
                    continue;
                }
            }
            b.append(c);
        }
        return b.toString();
    }

    /** XEP-0106 escaping of a localpart, as Smack's XmppStringUtils.escapeLocalpart does it. */
    static String escapeLocalpart(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\22"); break;
                case '&': b.append("\\26"); break;
                case '\'': b.append("\\27"); break;
                case '/': b.append("\\2f"); break;
                case ':': b.append("\\3a"); break;
                case '<': b.append("\\3c"); break;
                case '>': b.append("\\3e"); break;
                case '@': b.append("\\40"); break;
                // The backslash itself is escaped, so unescapeLocalpart gives the original text
                // back.
                case '\\': b.append("\\5c"); break;
                case ' ': b.append("\\20"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String str(Object o, String def) {
        return o == null ? def : String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        // Keeps only map elements and drops everything else; a non-list gives an empty list.
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        if (o instanceof List) {
            for (Object e : (List<Object>) o) {
                if (e instanceof Map) {
                    l.add((Map<String, Object>) e);
                }
            }
        }
        return l;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list2(Object o) {
        // Returns the same list object, not a copy, when the value is a list.
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    // ---- loading ----

    /** Reads a file shipped beside the data file: from -Dstubs.server.dir, ./stubs/server/data, or the class path. */
    static byte[] readShipped(String name) throws IOException {
        String dir = System.getProperty("stubs.server.dir");
        // Search order: the stubs.server.dir property, then ./stubs/server/data, then
        // ../stubs/server/data, then the class path root and its stubs/server/data folder; the
        // first hit wins.
        for (String d : new String[]{dir, DEFAULT_DIR, "../" + DEFAULT_DIR}) {
            if (d == null) {
                continue;
            }
            File f = new File(d, name);
            if (f.isFile()) {
                return readAll(new FileInputStream(f));
            }
        }
        InputStream in = DataStore.class.getResourceAsStream("/" + name);
        if (in == null) {
            in = DataStore.class.getResourceAsStream("/stubs/server/data/" + name);
        }
        if (in == null) {
            throw new IOException("stand-in data not found: " + name + " (set -Dstubs.server.dir)");
        }
        return readAll(in);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading fails, so readShipped's FileInputStream is
            // not left open.
            in.close();
        }
    }

    static DataStore load() throws IOException {
        String text = new String(readShipped("server-data.json"), StandardCharsets.UTF_8);
        Map<String, Object> data = Json.parseObject(text);
        // A text that Json.parseObject turns into null fails the load here instead of giving a
        // store with no data.
        if (data == null) {
            throw new IOException("server-data.json is not a JSON object");
        }
        return new DataStore(data);
    }
}
