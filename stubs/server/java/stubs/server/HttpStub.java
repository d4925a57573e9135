/*
 * Part of the stand-in servers (see StubServers): the HTTP stand-in for the scan service, licence, plugins, account REST, ERP, file and page servers.
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's HTTP servers, one listener per port, told apart by the Host header:
 * the scan SDK's licence server and scan service (production.example), the plugins server
 * (s.vendor.example), the account REST server (im.vendor.example/PribeRioRestFul), the ERP
 * (client.vendor.example/client/), the file upload service (upload.example:8080), the avatar file
 * hosts (file.vendor.example, file.example), the product pages (e1.vendor.example) and the help
 * site (f.vendor.example:88). Every answer is worked out from the request and the DataStore.
 */
final class HttpStub {

    /**
     * Shared by every handler thread; this class changes it under synchronized (store), the same
     * lock as DataStore's synchronized methods.
     */
    private final DataStore store;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    /**
     * Used for password reset tokens and for the random part of upload names.
     */
    private final SecureRandom random = new SecureRandom();
    private ExecutorService executor;
    /**
     * One counter for both record kinds, guarded by synchronized (this), so ids run on across
     * kinds: a transfer then a sample record get "T1" and "S2".
     */
    private int recordCounter;

    HttpStub(DataStore store) {
        this.store = store;
    }

    void start(SSLContext tls, int tlsPort, int... ports) throws IOException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "http-stub");
                // Daemon threads, so handlers still running do not keep the JVM alive after the
                // tests end.
                t.setDaemon(true);
                return t;
            }
        });
        for (final int port : ports) {
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), port);
        }
        HttpsServer tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(tlsServer, tlsPort);
    }

    /**
     * Every listener gets one catch-all context; the port is captured because route strips the
     * port from the Host header and needs the listener's own port to tell the hosts apart.
     */
    private void serve(HttpServer server, final int port) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex, port);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    void stop() {
        for (HttpServer s : servers) {
            // A delay of 0 stops each listener at once; shutdownNow then interrupts handler
            // threads still running.
            s.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ---- routing ----

    private void route(HttpExchange ex, int port) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        // The port is cut at the last colon, e.g. "production.example:80" gives
        // "production.example"; a missing Host header gives "", which matches no branch and ends
        // in a 404.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            host = host.substring(0, colon);
        }
        // the callers join base URLs and paths with an extra "/" now and then ("url/" + "/decode/qcc")
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");

        // Each branch needs both the listener port and the host; when a branch matches but its
        // path does not, or a handler returns false, control falls through to the 404 at the end.
        if (port == 80 && host.equals("production.example")) {
            if (path.equals("/scan-service/sdk/verify")) {
                licenceVerify(ex);
                return;
            }
            if (path.equals("/scan-service/decode/qcc")) {
                decodeQcc(ex);
                return;
            }
            if (path.equals("/scan-service/scan/params")) {
                scanParams(ex);
                return;
            }
        } else if (port == 80 && host.equals("s.vendor.example")) {
            if (path.equals("/app/plugins/incompatibleModel/check")) {
                incompatibleModel(ex);
                return;
            }
            if (path.equals("/app/plugins/updateAppVersion")) {
                updateAppVersion(ex);
                return;
            }
            if (path.startsWith("/app/plugins/download/")) {
                downloadApk(ex, path.substring("/app/plugins/download/".length()));
                return;
            }
        } else if ((port == 80 || port == 443) && host.equals("im.vendor.example") && path.startsWith("/PribeRioRestFul/")) {
            if (accountRest(ex, path.substring("/PribeRioRestFul/".length()), port == 443)) {
                return;
            }
        } else if (port == 80 && host.equals("client.vendor.example")) {
            if (erp(ex, path)) {
                return;
            }
        } else if (port == 8080 && host.equals("upload.example") && path.equals("/FileService/UploadFile")) {
            uploadFile(ex);
            return;
        } else if (port == 80 && (host.equals("file.vendor.example") || host.equals("file.example"))) {
            if (serveUpload(ex, path)) {
                return;
            }
        } else if (port == 80 && host.equals("e1.vendor.example") && path.endsWith("/web/index.html")) {
            productPage(ex, path);
            return;
        } else if (port == 88 && host.equals("f.vendor.example") && path.startsWith("/help/")) {
            if (page(ex, "pages" + path)) {
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("no such resource: http://" + host + ":" + port + path).getBytes(StandardCharsets.UTF_8));
    }

    // ---- scan SDK: licence server and scan service ----

    /** The SDK licence check: refused, whatever is sent. */
    private void licenceVerify(HttpExchange ex) throws IOException {
        // The body is read and dropped; the refusal is the same for any request.
        readBody(ex);
        sendJson(ex, Json.obj("resultCode", "10001",
                "message", "SDK licence refused: this application key is not licensed for the scan service",
                "data", null));
    }

    /** Looks the scanned code up and answers its product page, for the SDK and for the app. */
    private void decodeQcc(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String text = p.get("code");
        Map<String, Object> scan = new LinkedHashMap<String, Object>(p);
        scan.put("receivedAt", System.currentTimeMillis());
        // Each request is recorded before any check, so failed lookups also show up in
        // store.scans, with the time it arrived in milliseconds.
        store.scans.add(scan);

        // Failures are checked in this order: no code (20000), unknown code (20001), cancelled
        // (20002), any other state than "active" (20003), no product (20004); a code seeded as
        // "inactive" gets 20003.
        if (text == null || text.trim().isEmpty()) {
            sendJson(ex, scanFailure("20000", "No code in the request"));
            return;
        }
        DataStore.Code code = store.codeByText(text);
        if (code == null) {
            sendJson(ex, scanFailure("20001", "Unknown code: it was not issued on this service"));
            return;
        }
        String state;
        Map<String, Object> product;
        // State and product are read under the store lock because invalidCodes changes code.state
        // under the same lock.
        synchronized (store) {
            state = code.state;
            product = code.product == null ? null : store.products.get(code.product);
        }
        if ("cancelled".equals(state)) {
            sendJson(ex, scanFailure("20002", "This code has been cancelled"));
            return;
        }
        if (!"active".equals(state)) {
            sendJson(ex, scanFailure("20003", "This code has not been activated yet"));
            return;
        }
        if (product == null) {
            sendJson(ex, scanFailure("20004", "No product page for this code"));
            return;
        }
        // The page URL gets '?' and then each field as "name=value&"; a missing value gives
        // "name=", e.g. "...index.html?bizid=B1&vid=1&...&osversion=".
        StringBuilder url = new StringBuilder(DataStore.str(product.get("page"), ""));
        url.append('?');
        query(url, "bizid", DataStore.str(product.get("bizid"), ""));
        query(url, "vid", code.vid);
        query(url, "cid", code.cid);
        query(url, "tid", code.tid);
        query(url, "pid", code.pid);
        // any takes the first non-null of the spellings given, so the camel-case field wins when
        // both are sent.
        query(url, "scantype", any(p, "scanType", "scantype"));
        query(url, "counterfeit", p.get("counterfeit"));
        query(url, "lang", p.get("lang"));
        query(url, "userid", any(p, "userId", "userid"));
        query(url, "lon", p.get("lon"));
        query(url, "lat", p.get("lat"));
        query(url, "model", p.get("model"));
        query(url, "imei", p.get("imei"));
        query(url, "osversion", any(p, "osVersion", "osversion"));
        // Drops the '&' that the last query call left at the end.
        url.setLength(url.length() - 1);

        Map<String, Object> data = Json.obj("url", url.toString(), "scanParam", scanParamStrings());
        sendJson(ex, Json.obj("success", Boolean.TRUE, "resultCode", "0", "message", "ok", "data", data));
    }

    /**
     * Failures carry success false, the result code and an empty data object.
     */
    private static Map<String, Object> scanFailure(String code, String message) {
        // "data" is always there: the app's reader fails on an answer without it
        return Json.obj("success", Boolean.FALSE, "resultCode", code, "message", message,
                "data", new LinkedHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> scanParamStrings() {
        // A missing scanService or scanParam section gives an empty map; a section that is not a
        // JSON object throws ClassCastException, which serve answers with a 500.
        Map<String, Object> service = (Map<String, Object>) store.raw.get("scanService");
        Map<String, Object> sp = service == null ? null : (Map<String, Object>) service.get("scanParam");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (sp != null) {
            for (Map.Entry<String, Object> e : sp.entrySet()) {
                out.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return out;
    }

    /** The scan parameters for a code; data is a JSON text, as the SDK reads it. */
    private void scanParams(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        // An unknown code answers 20001 with data as an empty string, not an object.
        DataStore.Code code = store.codeByText(p.get("code"));
        if (code == null) {
            sendJson(ex, Json.obj("resultCode", "20001", "message", "Unknown code: it was not issued on this service", "data", ""));
            return;
        }
        Map<String, Object> ints = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : scanParamStrings().entrySet()) {
            // cameraType is left out and every other value must be an integer: a non-numeric value
            // throws NumberFormatException, answered with a 500.
            if (!e.getKey().equals("cameraType")) {
                ints.put(e.getKey(), Long.valueOf(String.valueOf(e.getValue()).trim()));
            }
        }
        // data is a JSON text inside the JSON answer, so the scan parameters are encoded twice.
        sendJson(ex, Json.obj("resultCode", "0", "message", "ok", "data", Json.write(Json.obj("scanParam", ints))));
    }

    // ---- plugins server ----

    private void incompatibleModel(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String brand = p.get("brand") == null ? "" : p.get("brand").trim();
        String model = p.get("model") == null ? "" : p.get("model").trim();
        // A missing or blank model is refused with 40000 before the list is searched.
        if (model.isEmpty()) {
            sendJson(ex, Json.obj("code", 40000L, "msg", "No device model in the request"));
            return;
        }
        for (Map<String, Object> m : DataStore.list(store.raw.get("incompatibleModels"))) {
            String b = DataStore.str(m.get("brand"), "");
            // Models compare ignoring case; a list entry with an empty brand matches any brand,
            // e.g. an entry {model:"X1"} refuses "x1" from every maker.
            if (model.equalsIgnoreCase(DataStore.str(m.get("model"), "")) && (b.isEmpty() || b.equalsIgnoreCase(brand))) {
                sendJson(ex, Json.obj("code", 40001L, "msg", "The device model " + model + " is not supported by the scan function"));
                return;
            }
        }
        sendJson(ex, Json.obj("code", 0L, "msg", "ok"));
    }

    private Map<String, Object> appVersion(String appid) {
        for (Map<String, Object> v : DataStore.list(store.raw.get("appVersions"))) {
            // The first published version whose appid equals the request's exactly (case counts)
            // is used.
            if (DataStore.str(v.get("appid"), "").equals(appid)) {
                return v;
            }
        }
        return null;
    }

    private void updateAppVersion(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String appid = p.get("appid") == null ? "" : p.get("appid").trim();
        Map<String, Object> v = appVersion(appid);
        // A missing appid becomes "", which matches no entry and gets 30001.
        if (v == null) {
            sendJson(ex, Json.obj("code", 30001L, "msg", "No version is published for app " + appid));
            return;
        }
        // The download URL is apkBaseUrl joined to the version's apk name; forcedupdate is "0"
        // when the data gives none.
        sendJson(ex, Json.obj("code", 0L, "msg", "ok",
                "version", DataStore.str(v.get("version"), ""),
                "date", DataStore.str(v.get("date"), ""),
                "desc", DataStore.str(v.get("desc"), ""),
                "forcedupdate", DataStore.str(v.get("forcedupdate"), "0"),
                "url", DataStore.str(store.raw.get("apkBaseUrl"), "") + DataStore.str(v.get("apk"), "")));
    }

    /** The APK an app version names: a small archive made on the fly (it carries no signature). */
    private void downloadApk(HttpExchange ex, String name) throws IOException {
        for (Map<String, Object> v : DataStore.list(store.raw.get("appVersions"))) {
            // Matched by exact apk name; the answer is a zip with one text entry naming the app
            // and version.
            if (name.equals(DataStore.str(v.get("apk"), null))) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                zip.putNextEntry(new ZipEntry("stub-version.txt"));
                zip.write(("appid=" + v.get("appid") + "\nversion=" + v.get("version") + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.close();
                send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("no such package: " + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- account REST server (PribeRioRestFul), over the XMPP accounts ----

    /** Passwords are changed over TLS only (port 443): over plain HTTP the operation is not found. */
    private boolean accountRest(HttpExchange ex, String op, boolean tls) throws IOException {
        // Fields are read before the operation is chosen, so the body is consumed even when false
        // is returned and route answers 404.
        Map<String, String> p = params(ex);
        if (op.equals("updateuserpassword") && tls) {
            DataStore.Account a = store.accountByNameOrEmail(p.get("username"));
            String oldPassword = p.get("oldpassword");
            String newPassword = p.get("newpassword");
            if (a == null) {
                sendJson(ex, Json.obj("code", 1L, "data", "The user does not exist"));
                return true;
            }
            if (newPassword == null || newPassword.isEmpty()) {
                sendJson(ex, Json.obj("code", 1L, "data", "No new password given"));
                return true;
            }
            synchronized (store) {
                // The old password is compared ignoring case against the stored one (the MD5 hex
                // for seeded accounts); the check and the change happen under one lock so two
                // concurrent changes cannot both pass.
                if (oldPassword == null || !a.password.equalsIgnoreCase(oldPassword)) {
                    sendJson(ex, Json.obj("code", 2L, "data", "The old password is wrong"));
                    return true;
                }
                a.password = newPassword;
            }
            sendJson(ex, Json.obj("code", 0L, "data", "The password was changed"));
        } else if (op.equals("checkuserisexits")) {
            DataStore.Account a = store.accountByNameOrEmail(p.get("username"));
            if (a == null) {
                sendJson(ex, Json.obj("code", 1L, "data", "The user does not exist"));
            } else {
                sendJson(ex, Json.obj("code", 0L, "data", Json.obj("username", a.username, "email", a.email)));
            }
        } else if (op.equals("checkuuidisbinduseraccount")) {
            String uuid = p.get("uuid");
            DataStore.Account a;
            synchronized (store) {
                // The uuid is looked up exactly as sent; the answer returns the stored password,
                // in whatever form the account holds it.
                String k = uuid == null ? null : store.bindings.get(uuid);
                a = k == null ? null : store.accounts.get(k);
            }
            if (a == null) {
                sendJson(ex, Json.obj("code", 1L, "data", "The uuid is not bound to an account"));
            } else {
                sendJson(ex, Json.obj("code", 0L, "data", Json.obj("username", a.username, "password", a.password)));
            }
        } else if (op.equals("adduserbindaccount")) {
            DataStore.Account a = store.accountByNameOrEmail(p.get("username"));
            String uuid = p.get("uuid");
            if (a == null) {
                sendJson(ex, Json.obj("code", 1L, "data", "The user does not exist"));
            } else if (uuid == null || uuid.trim().isEmpty()) {
                sendJson(ex, Json.obj("code", 1L, "data", "No uuid given"));
            } else {
                synchronized (store) {
                    // Bindings are stored under the trimmed uuid; binding a uuid again moves it to
                    // the new account.
                    store.bindings.put(uuid.trim(), DataStore.key(a.username));
                }
                sendJson(ex, Json.obj("code", 0L, "data", "The uuid is bound to " + a.username));
            }
        } else if (op.equals("findpassword")) {
            String email = p.get("email");
            DataStore.Account a = store.accountByNameOrEmail(email);
            if (a == null || a.email == null) {
                sendJson(ex, Json.obj("code", 1L, "data", "No account uses this e-mail address"));
            } else {
                // The mail is only recorded in store.mailOutbox with its token and time; nothing
                // leaves the process.
                String token = Long.toHexString(random.nextLong());
                store.mailOutbox.add(Json.obj("to", a.email, "subject", "Reset your password",
                        "body", "Use this code to set a new password for " + a.username + ": " + token,
                        "token", token, "sentAt", System.currentTimeMillis()));
                sendJson(ex, Json.obj("code", 0L, "data", "A mail to reset the password was sent to " + a.email));
            }
        } else {
            return false;
        }
        return true;
    }

    // ---- ERP ----

    private boolean erp(HttpExchange ex, String path) throws IOException {
        // ERP paths are matched by their ending, so any prefix before them (such as /client) is
        // accepted.
        if (path.endsWith("/mvc/v1/app/erpuser/erpUserInfo.mvc")) {
            Map<String, Object> u = store.erpUser(params(ex).get("userid"));
            if (u == null) {
                sendJson(ex, Json.obj("resultCode", "EU000001", "message", "The user is not authorised for the ERP", "data", null));
            } else {
                sendJson(ex, Json.obj("resultCode", "0", "message", "ok", "data", Json.obj(
                        "userid", u.get("userid"), "name", u.get("name"),
                        "orgType", u.get("orgType"), "userType", u.get("userType"))));
            }
        } else if (path.endsWith("/mvc/v1/app/erpuser/sampleList.mvc")) {
            Map<String, String> p = params(ex);
            if (store.erpUser(p.get("userid")) == null) {
                sendJson(ex, Json.obj("resultCode", "EU000001", "message", "The user is not authorised for the ERP",
                        "data", new ArrayList<Object>()));
                return true;
            }
            // A lang starting with "zh" picks the zh titles, anything else en; a title given per
            // language falls back to en when the wanted one is missing, and a plain string title
            // is used as it stands.
            String lang = p.get("lang") == null ? "" : p.get("lang").toLowerCase(Locale.ROOT);
            String want = lang.startsWith("zh") ? "zh" : "en";
            List<Object> goals = new ArrayList<Object>();
            for (Map<String, Object> g : DataStore.list(store.raw.get("sampleGoals"))) {
                Object title = g.get("title");
                if (title instanceof Map) {
                    Map<?, ?> t = (Map<?, ?>) title;
                    title = t.get(want) != null ? t.get(want) : t.get("en");
                }
                goals.add(Json.obj("title", DataStore.str(title, ""), "typeNum", DataStore.str(g.get("typeNum"), "")));
            }
            sendJson(ex, Json.obj("resultCode", "0", "message", "ok", "data", goals));
        } else if (path.endsWith("/mvc/v1/app/invalid/codes.mvc")) {
            invalidCodes(ex);
        } else if (path.endsWith("/mvc/v1/appindex/transfer/order/record/upload.mvc")) {
            recordUpload(ex, true);
        } else if (path.endsWith("/mvc/v1/appindex/sampleType/record/upload.mvc")) {
            recordUpload(ex, false);
        } else if (path.endsWith("/app/cancellationCode/index.html")) {
            return page(ex, "pages/cancellationCode/index.html");
        } else {
            return false;
        }
        return true;
    }

    /** Cancels (opType 1) or activates (opType 2) codes; codes not issued or already so come back invalid. */
    private void invalidCodes(HttpExchange ex) throws IOException {
        // Checks run in order: ERP user, opType, factory code, then a non-empty code list; vid and
        // cid come from the request itself and tid and pid from each listed code.
        Map<String, String> p = params(ex);
        String opType = p.get("opType");
        if (store.erpUser(p.get("userid")) == null) {
            sendJson(ex, Json.obj("status", "EU000001", "message", "The user is not authorised for the ERP"));
            return;
        }
        if (!"1".equals(opType) && !"2".equals(opType)) {
            sendJson(ex, Json.obj("status", "2", "message", "opType must be 1 (cancel) or 2 (activate)"));
            return;
        }
        if (!store.factories.contains(p.get("factoryCode"))) {
            sendJson(ex, Json.obj("status", "3", "message", "Unknown factory code: " + p.get("factoryCode")));
            return;
        }
        // codes is a JSON array sent as text; a missing or unreadable value gives an empty list
        // and status 4.
        List<Map<String, Object>> codes = DataStore.list(Json.parseArray(p.get("codes")));
        if (codes.isEmpty()) {
            sendJson(ex, Json.obj("status", "4", "message", "No codes in the request"));
            return;
        }
        String target = "1".equals(opType) ? "cancelled" : "active";
        List<Object> invalid = new ArrayList<Object>();
        List<DataStore.Code> found = new ArrayList<DataStore.Code>();
        synchronized (store) {
            for (Map<String, Object> c : codes) {
                String tid = DataStore.str(c.get("tid"), "");
                String pid = DataStore.str(c.get("pid"), "");
                DataStore.Code code = store.codeByIds(p.get("vid"), p.get("cid"), tid, pid);
                // A code is invalid when no issued code has these ids or when it is already in the
                // target state.
                String reason = code == null ? "not issued" : target.equals(code.state) ? "already " + target : null;
                if (reason != null) {
                    invalid.add(Json.obj("tid", tid, "pid", pid, "batchId", DataStore.str(c.get("batchId"), ""), "reason", reason));
                } else {
                    found.add(code);
                }
            }
            // All or nothing: states change only when every listed code is valid, e.g. three codes
            // to cancel with one already cancelled gives status 1, "1 of 3 codes are invalid", and
            // none is changed.
            if (invalid.isEmpty()) {
                for (DataStore.Code code : found) {
                    code.state = target;
                }
            }
        }
        if (!invalid.isEmpty()) {
            sendJson(ex, Json.obj("status", "1", "message", invalid.size() + " of " + codes.size() + " codes are invalid",
                    "data", Json.obj("invalidCodes", invalid)));
            return;
        }
        // The operation is recorded only when it succeeded.
        Map<String, Object> op = new LinkedHashMap<String, Object>(p);
        op.put("receivedAt", System.currentTimeMillis());
        store.codeOperations.add(op);
        sendJson(ex, Json.obj("status", "0", "message", codes.size() + " codes " + target,
                "data", Json.obj("invalidCodes", invalid)));
    }

    /** Transfer orders and sample records: checked against the data, then stored. */
    private void recordUpload(HttpExchange ex, boolean transfer) throws IOException {
        // The record comes as JSON text in the jsonString field; checks run in order: operator,
        // brand order and transfer type (or grade and sample purpose), factory, then the pid
        // ranges.
        Map<String, Object> rec = Json.parseObject(params(ex).get("jsonString"));
        if (rec == null) {
            sendJson(ex, recordFailure("E000400", "jsonString is missing or not a JSON object", null));
            return;
        }
        if (store.erpUser(DataStore.str(rec.get("operator"), null)) == null) {
            sendJson(ex, recordFailure("EU000001", "The operator is not authorised for the ERP", null));
            return;
        }
        if (transfer) {
            String order = DataStore.str(rec.get("brandOrderInto"), "").trim();
            if (!store.brandOrders.contains(order)) {
                sendJson(ex, recordFailure("EO000404", "Brand order not found: " + order, null));
                return;
            }
            String type = DataStore.str(rec.get("transferType"), "");
            if (!type.equals("NORMAL") && !type.equals("BGRADE")) {
                sendJson(ex, recordFailure("E000400", "transferType must be NORMAL or BGRADE", null));
                return;
            }
        } else {
            String grade = DataStore.str(rec.get("cgrade"), "");
            if (!grade.equals("NORMAL") && !grade.equals("CGRADE")) {
                sendJson(ex, recordFailure("E000400", "cgrade must be NORMAL or CGRADE", null));
                return;
            }
            // Only NORMAL samples need a known purpose; CGRADE records skip that check.
            if (grade.equals("NORMAL") && !isGoal(DataStore.str(rec.get("typeNum"), null))) {
                sendJson(ex, recordFailure("EG000404", "Unknown sample purpose: " + rec.get("typeNum"), null));
                return;
            }
        }
        if (!store.factories.contains(DataStore.str(rec.get("factoryCode"), null))) {
            sendJson(ex, recordFailure("EF000404", "Unknown factory code: " + rec.get("factoryCode"), null));
            return;
        }
        List<Map<String, Object>> ranges = DataStore.list(rec.get("pidList"));
        if (ranges.isEmpty()) {
            sendJson(ex, recordFailure("E000400", "pidList is empty", null));
            return;
        }
        List<Object> invalid = new ArrayList<Object>();
        int count = 0;
        synchronized (store) {
            for (Map<String, Object> r : ranges) {
                String vid = DataStore.str(r.get("vid"), "");
                String cid = DataStore.str(r.get("cid"), "");
                String tid = DataStore.str(r.get("tid"), "");
                BigInteger min;
                BigInteger max;
                try {
                    min = new BigInteger(DataStore.str(r.get("pidMin"), "").trim());
                    max = new BigInteger(DataStore.str(r.get("pidMax"), "").trim());
                } catch (NumberFormatException e) {
                    invalid.add(Json.obj("vid", vid, "cid", cid, "tid", tid, "pid", r.get("pidMin"), "reason", "bad pid range"));
                    continue;
                }
                // A range with pidMax below pidMin, or spanning more than 100000, is refused
                // whole; otherwise both ends are included, so pidMin 5 and pidMax 7 check pids 5,
                // 6 and 7.
                if (max.compareTo(min) < 0 || max.subtract(min).compareTo(BigInteger.valueOf(100000)) > 0) {
                    invalid.add(Json.obj("vid", vid, "cid", cid, "tid", tid, "pid", min.toString(), "reason", "bad pid range"));
                    continue;
                }
                for (BigInteger pid = min; pid.compareTo(max) <= 0; pid = pid.add(BigInteger.ONE)) {
                    // The pid is passed without leading zeros, and sameNumber still matches a
                    // seeded "007" to 7.
                    DataStore.Code code = store.codeByIds(vid, cid, tid, pid.toString());
                    // Only codes that were never issued or are cancelled fail; inactive codes
                    // count as valid here.
                    if (code == null || "cancelled".equals(code.state)) {
                        invalid.add(Json.obj("vid", vid, "cid", cid, "tid", tid, "pid", pid.toString(),
                                "reason", code == null ? "not issued" : "cancelled"));
                    } else {
                        count++;
                    }
                }
            }
        }
        // Any invalid pid refuses the whole record and nothing is stored.
        if (!invalid.isEmpty()) {
            sendJson(ex, recordFailure("EC000001", invalid.size() + " codes are not issued or are cancelled", invalid));
            return;
        }
        String id;
        synchronized (this) {
            // The id is taken under this object's lock because handlers run on many threads at
            // once.
            id = (transfer ? "T" : "S") + (++recordCounter);
        }
        rec.put("recordId", id);
        rec.put("receivedAt", System.currentTimeMillis());
        (transfer ? store.transferRecords : store.sampleRecords).add(rec);
        sendJson(ex, Json.obj("success", Boolean.TRUE, "resultCode", "0",
                "message", (transfer ? "Transfer" : "Sample record") + " of " + count + " codes saved",
                "data", Json.obj("recordId", id)));
    }

    private boolean isGoal(String typeNum) {
        for (Map<String, Object> g : DataStore.list(store.raw.get("sampleGoals"))) {
            // Exact text compare; a record with no typeNum matches no goal.
            if (DataStore.str(g.get("typeNum"), "").equals(typeNum)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> recordFailure(String code, String message, List<Object> invalid) {
        Map<String, Object> m = Json.obj("success", Boolean.FALSE, "resultCode", code, "message", message);
        // The data object with the invalid codes is added only when a list is given.
        if (invalid != null) {
            m.put("data", Json.obj("invalidCodes", invalid));
        }
        return m;
    }

    // ---- files ----

    /** FileService/UploadFile: stores the multipart file and answers its FastDFS-style name. */
    private void uploadFile(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                // The boundary comes from the request's Content-Type with quotes removed; if it
                // appears twice the last one wins.
                if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
        }
        DataStore.Upload upload = boundary == null ? null : multipartFile(body, boundary);
        // Set before either answer, so every upload answer closes the connection.
        ex.getResponseHeaders().set("Connection", "close");
        if (upload == null) {
            // No boundary, or no part with a file name, gives a 400 with no body.
            send(ex, 400, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        synchronized (store) {
            store.uploads.put(upload.name, upload);
        }
        // The answer is the stored name with "group1/" in front, the form serveUpload also
        // accepts.
        send(ex, 200, "text/plain; charset=utf-8", ("group1/" + upload.name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Walks the parts between "--boundary" delimiters and returns the first one whose
     * Content-Disposition has a filename; reaching the closing "--boundary--" or running out of
     * delimiters gives null.
     */
    private DataStore.Upload multipartFile(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return null;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            // A header end found past the next delimiter belongs to a later part, so a bare LF LF
            // end is tried instead.
            if (headerEnd < 0 || headerEnd > next) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headerEnd >= 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String filename = headerParam(headers, "filename");
                if (filename != null) {
                    // The line break just before the next delimiter belongs to the delimiter and
                    // is cut from the content, whether CRLF or LF.
                    int end = next;
                    if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                        end -= 2;
                    } else if (end >= 1 && body[end - 1] == '\n') {
                        end -= 1;
                    }
                    // The max with 0 keeps an empty part from giving a negative length.
                    byte[] content = new byte[Math.max(0, end - (headerEnd + sep))];
                    System.arraycopy(body, headerEnd + sep, content, 0, content.length);
                    String contentType = "application/octet-stream";
                    for (String line : headers.split("\r?\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                            // 13 is the length of "content-type:"; without such a header the type
                            // stays application/octet-stream.
                            contentType = line.substring(13).trim();
                        }
                    }
                    String ext = "";
                    int dot = filename.lastIndexOf('.');
                    // The extension is kept only when the dot and what follows are at most 6
                    // characters, lower-cased: "photo.JPG" gives ".jpg", "file.backup" gives none.
                    if (dot >= 0 && filename.length() - dot <= 6) {
                        ext = filename.substring(dot).toLowerCase(Locale.ROOT);
                    }
                    // The name joins the time in hex and 24 random bits in hex, so two uploads in
                    // the same millisecond still differ in most cases.
                    String name = "M00/00/00/" + Long.toHexString(System.currentTimeMillis())
                            + Long.toHexString(random.nextLong() & 0xffffffL) + ext;
                    return new DataStore.Upload(name, filename, contentType, content);
                }
            }
            pos = next;
        }
        return null;
    }

    /**
     * Only Content-Disposition lines are searched; the parameter name compares with case, and
     * quotes are removed from the value.
     */
    private static String headerParam(String headers, String name) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(name + "=")) {
                    return part.substring(name.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[k + j] != needle[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    /** The avatar hosts serve what was uploaded, by the name the upload answered (with or without "group1/"). */
    private boolean serveUpload(HttpExchange ex, String path) throws IOException {
        // The leading "/" and an optional "group1/" are stripped; an unknown name returns false,
        // so route answers 404.
        String name = path.startsWith("/") ? path.substring(1) : path;
        if (name.startsWith("group1/")) {
            name = name.substring("group1/".length());
        }
        DataStore.Upload upload;
        synchronized (store) {
            upload = store.uploads.get(name);
        }
        if (upload == null) {
            return false;
        }
        send(ex, 200, upload.contentType, upload.bytes);
        return true;
    }

    // ---- pages ----

    /** The product page a code's answer names: the product of the code given by vid/cid/tid/pid. */
    private void productPage(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        // The brand id is the path between the leading "/" and "/web/index.html":
        // "/B1/web/index.html" gives "B1".
        String bizid = path.substring(1, path.length() - "/web/index.html".length());
        DataStore.Code code = store.codeByIds(q.get("vid"), q.get("cid"), q.get("tid"), q.get("pid"));
        Map<String, Object> product = null;
        String state = null;
        synchronized (store) {
            if (code != null && code.product != null) {
                product = store.products.get(code.product);
                state = code.state;
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">");
        // The code must have a product and that product's bizid must equal the one in the path;
        // otherwise a 404 page is sent.
        if (product == null || !bizid.equals(DataStore.str(product.get("bizid"), ""))) {
            html.append("<title>Product not found</title></head><body><h1>Product not found</h1>"
                    + "<p>No product of this brand carries this code.</p></body></html>");
            send(ex, 404, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Every value taken from the data or the query is escaped before it goes into the page.
        html.append("<title>").append(Xml.escape(DataStore.str(product.get("name"), ""))).append("</title></head><body>")
                .append("<h1 id=\"name\">").append(Xml.escape(DataStore.str(product.get("name"), ""))).append("</h1>")
                .append("<p id=\"brand\">").append(Xml.escape(DataStore.str(product.get("brand"), ""))).append("</p>")
                .append("<p id=\"description\">").append(Xml.escape(DataStore.str(product.get("description"), ""))).append("</p>")
                .append("<p id=\"state\">Code ").append(Xml.escape(code.vid + "." + code.cid + "." + code.tid + "." + code.pid))
                .append(": ").append(Xml.escape(state)).append("</p>");
        // The place is shown only when both lon and lat were sent.
        if (q.get("lon") != null && q.get("lat") != null) {
            html.append("<p id=\"place\">Scanned at ").append(Xml.escape(q.get("lat"))).append(", ")
                    .append(Xml.escape(q.get("lon"))).append("</p>");
        }
        html.append("</body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A page shipped under data/pages. */
    private boolean page(HttpExchange ex, String name) throws IOException {
        // Names with ".." are refused so a request cannot reach files outside the pages folders.
        if (name.contains("..")) {
            return false;
        }
        byte[] bytes;
        try {
            bytes = DataStore.readShipped(name);
        } catch (IOException e) {
            // A page that readShipped cannot find returns false, and route answers 404.
            return false;
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".css") ? "text/css; charset=utf-8"
                : name.endsWith(".js") ? "application/javascript; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, bytes);
        return true;
    }

    // ---- request and answer helpers ----

    private static byte[] readBody(HttpExchange ex) throws IOException {
        return DataStore.readAll(ex.getRequestBody());
    }

    /** Query, form and JSON body fields together, as strings. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        // Query fields are read first and body fields overwrite those of the same name; the body
        // can be read only once, so each handler calls params at most once.
        Map<String, String> p = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(readBody(ex), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            Map<String, Object> json = Json.parseObject(body);
            if (json != null) {
                for (Map.Entry<String, Object> e : json.entrySet()) {
                    Object v = e.getValue();
                    // Non-string JSON values are turned back into JSON text, e.g. an array of
                    // codes arrives as its JSON text, which invalidCodes parses again; a JSON null
                    // stays null.
                    p.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : Json.write(v));
                }
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // URLDecoder turns '+' into a space; a pair without '=' gets the value "", and a
            // repeated key keeps its last value.
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String any(Map<String, String> p, String... names) {
        for (String n : names) {
            if (p.get(n) != null) {
                return p.get(n);
            }
        }
        return null;
    }

    private static void query(StringBuilder url, String name, String value) {
        try {
            // A null value is written as an empty value, so every name always appears in the URL.
            url.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append('&');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange ex, Map<String, Object> answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        // A length of -1 tells the server there is no body; otherwise the exact length is
        // announced and the body is written and closed.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
