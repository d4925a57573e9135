/*
 * Stand-in for the outside servers the app calls, which cannot be reached here: the scan SDK's
 * licence server (always refuses) and scan service, the plugins server (device model check, app
 * version, APK), the account REST server, the ERP, the file upload and avatar hosts, the product
 * pages and the help site (HttpStub), and the Openfire-style XMPP server (XmppStub). They share
 * one account store and work from the data in stubs/server/data/server-data.json.
 *
 * Listens on 127.0.0.1 only: HTTP on 80, 88 and 8080, HTTPS on 443, XMPP on 5222. The JVM finds the
 * host names through -Djdk.net.hosts.file=stubs/hosts. The HTTPS key and certificate (for
 * im.vendor.example) are made by the JDK's keytool at the first start, in the file that
 * -Djavax.net.ssl.trustStore names (else target/stub-tls.p12), so that the JVM trusts them.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    public static final int HTTP_PORT = 80;
    public static final int HELP_PORT = 88;
    public static final int UPLOAD_PORT = 8080;
    public static final int HTTPS_PORT = 443;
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
                h.start(tls(), HTTPS_PORT, HTTP_PORT, HELP_PORT, UPLOAD_PORT);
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

    /** The HTTPS listener's key, made once by keytool into the trust store file. */
    private static SSLContext tls() throws IOException {
        File file = new File(System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stubtls").toCharArray();
        try {
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=im.vendor.example", "-ext", "SAN=dns:im.vendor.example",
                        "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(password))
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed for " + file);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("no TLS key for the stand-ins: " + e, e);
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
                + ", HTTPS on " + HTTPS_PORT + ", XMPP on 127.0.0.1:" + XMPP_PORT + "; scan_service_url = " + SCAN_SERVICE_URL);
        Thread.currentThread().join();
    }
}
