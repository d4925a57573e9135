/*
 * Stand-in for the outside servers the app calls, which cannot be reached here: the scan SDK's
 * licence server (always refuses) and scan service, the plugins server (device model check, app
 * version, APK), the account REST server, the ERP, the file upload and avatar hosts, the product
 * pages and the help site (HttpStub), and the Openfire-style XMPP server (XmppStub). They share
 * one account store and work from the data in stubs/server/data/server-data.json.
 *
 * Listens on 127.0.0.1 only: HTTP on 80, 88 and 8080, XMPP on 5222. The JVM finds the host names
 * through -Djdk.net.hosts.file=stubs/hosts.
 */
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StubServers {

    public static final int HTTP_PORT = 80;
    public static final int HELP_PORT = 88;
    public static final int UPLOAD_PORT = 8080;
    public static final int XMPP_PORT = 5222;

    /** What the tests store under the preference "scan_service_url" (the licence never grants it). */
    public static final String SCAN_SERVICE_URL = "http://production.example/scan-service/";

    private static HttpStub http;
    private static XmppStub xmpp;
    private static DataStore store;

    private StubServers() {
    }

    /** Starts every listener once, with the data file's state; later calls do nothing. */
    public static synchronized void startAll() {
        if (http != null) {
            return;
        }
        try {
            DataStore store = DataStore.load();
            HttpStub h = new HttpStub(store);
            XmppStub x = new XmppStub(store);
            try {
                h.start(HTTP_PORT, HELP_PORT, UPLOAD_PORT);
                x.start(XMPP_PORT);
            } catch (IOException e) {
                h.stop();
                x.stop();
                throw e;
            }
            http = h;
            xmpp = x;
            StubServers.store = store;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers could not start: " + e, e);
        }
    }

    /** Stops the listeners; the next startAll begins again from the data file. */
    public static synchronized void stopAll() {
        if (http != null) {
            http.stop();
            http = null;
        }
        if (xmpp != null) {
            xmpp.stop();
            xmpp = null;
        }
    }

    /** The sample records the ERP stored (sampleType/record/upload.mvc), oldest first: a read-only copy. */
    public static List<Map<String, Object>> sampleRecords() {
        synchronized (store.sampleRecords) {
            return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(store.sampleRecords));
        }
    }

    /** The transfer orders the ERP stored (transfer/order/record/upload.mvc), oldest first: a read-only copy. */
    public static List<Map<String, Object>> transferRecords() {
        synchronized (store.transferRecords) {
            return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(store.transferRecords));
        }
    }

    /** The XMPP server's system-shutdown stream error to every connected client, as a server going down sends it. */
    public static synchronized void xmppSystemShutdown() {
        if (xmpp != null) {
            xmpp.systemShutdown();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startAll();
        System.out.println("stand-in servers: HTTP on 127.0.0.1:" + HTTP_PORT + "," + HELP_PORT + "," + UPLOAD_PORT
                + ", XMPP on 127.0.0.1:" + XMPP_PORT + "; scan_service_url = " + SCAN_SERVICE_URL);
        Thread.currentThread().join();
    }
}
