/*
 * Covers the app's two reporting paths end to end. The first test clicks a menu item and checks
 * that the tracker's kept hit carries the user id stored in the app's uuid file. It then builds a
 * second App on the same base context to show that the id survives a restart. The second test
 * starts a local HTTPS server, points the JVM's https URLs at a wrapper over the JDK connection,
 * lets ACRA report a handled exception and inspects the one request that arrives. serverTls runs
 * first because the server and the wrapper share its SSLContext.
 */
package com.galderio.blackout;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    @Test
    public void eventsReachTheTrackerUnderThePersistedUserId() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.clickMenu(activity, R.id.action_about);

        // The id is the file's whole content, read as UTF-8 with nothing trimmed, so any extra
        // byte in the file would fail the comparisons below.
        String userId = new String(Files.readAllBytes(new File(app.getFilesDir(), "uuid").toPath()), StandardCharsets.UTF_8);
        // The About click is the only event sent so far, so it is hit 0.
        Map<String, String> hit = app.getDefaultTracker().getHits().get(0);
        assertEquals("Navigation", hit.get("&ec"));
        assertEquals("AboutClicked", hit.get("&ea"));
        assertEquals(userId, hit.get("&uid"));
        // The same persisted id serves as both the user id (&uid) and the client id (&cid).
        assertEquals(userId, hit.get("&cid"));

        // A second App over the same base context sees the same files folder and uuid file, as a
        // restarted process would. attachBaseContext is protected, which is why the call goes
        // through reflection.
        App restarted = new App();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        Tracker tracker = restarted.getDefaultTracker();
        // The event carries only its hit type, and Tracker.send merges it over the tracker's own
        // parameters. A &uid in the result can therefore come only from what the restarted App set
        // on its tracker.
        tracker.send(new HitBuilders.EventBuilder().build());
        assertEquals(userId, tracker.getHits().get(0).get("&uid"));
    }

    /**
     * The JDK's TLS, which the app gets here, does not run with Robolectric's Conscrypt provider.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void handledExceptionIsPutAsJsonWithBasicAuthOverTls() throws Exception {
        SSLContext tls = serverTls();
        BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(10);
        // The server is bound to the loopback address, and a backlog of 0 leaves the connection
        // queue length to the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 5984), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Authorization"), body});
            // Status 201 with length -1 answers with no body. The request is queued before this
            // reply, so the test's poll sees it whatever ACRA does with the answer.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        androidHttpHeaders(tls);
        try {
            ACRA.getErrorReporter().handleException(new IllegalStateException("handled-in-test"));
            // Blocks for up to 20 seconds while ACRA sends in the background; a timeout yields
            // null, which the next line reports.
            String[] request = requests.poll(20, TimeUnit.SECONDS);
            assertNotNull("no report arrived", request);
            assertEquals("PUT", request[0]);
            assertTrue(request[1].startsWith("/acra-myapp/_design/acra-storage/_update/report"));
            // The expected header is the Base64 of the configured login and password with no
            // trailing line break, exactly as the wrapper's trim leaves it.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("YOUR_ACRA_LOGIN:YOUR_ACRA_PASSWORD".getBytes(StandardCharsets.UTF_8)), request[2]);
            assertTrue(request[3].startsWith("{"));
            assertTrue(request[3].contains("handled-in-test"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so a rerun in the
            // same JVM can bind it again.
            server.stop(0);
        }
    }

    /**
     * The report server's part: a key and certificate for its name, made by the JDK's keytool.
     */
    private static SSLContext serverTls() throws Exception {
        File keys = new File("target/report-server.p12");
        // keytool refuses to add a key pair under an alias that already exists, so a keystore left
        // by an earlier run is removed first.
        keys.delete();
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys.getPath(), "-storepass", new String(password), "-keyalg", "RSA",
                "-dname", "CN=crash-reports.example", "-ext", "SAN=dns:crash-reports.example")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A nonzero exit means there is no usable keystore. keytool's own output is discarded, so
        // the exit code is the only signal.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, password);
        }
        // The providers are named explicitly so the JDK's SunJSSE is used rather than whichever
        // provider the test runtime installs.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(store, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        // The one self-signed store is both the key material and the trust anchors. The client
        // side gets the same context and so trusts exactly this certificate.
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /**
     * The host's part: Android's HTTP stack drops the line break that ACRA's Base64.DEFAULT leaves
     * at the end of its Authorization header; the JDK's, which the app gets here, refuses it. This
     * hands ACRA the JDK's connection with Android's leniency for header values, trusting the
     * report server's certificate as a device trusts the real server's.
     */
    private static void androidHttpHeaders(SSLContext tls) throws IOException {
        // This URL is created before the factory is installed, so it keeps the JDK's own https
        // handler. Building connection URLs against it in openConnection reaches the JDK's
        // HttpsURLConnection instead of recursing into the factory below.
        URL jdk = new URL("https://localhost/");
        // setURLStreamHandlerFactory may be called only once per JVM. Returning null for any
        // protocol other than https leaves that protocol to the JDK's default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                HttpsURLConnection real = (HttpsURLConnection) new URL(jdk, url.toExternalForm()).openConnection();
                real.setSSLSocketFactory(tls.getSocketFactory());
                // Only the methods overridden here are passed on to real; any other
                // HttpURLConnection method acts on this unconnected wrapper itself.
                return new HttpURLConnection(url) {
                    @Override
                    public void setRequestProperty(String key, String value) {
                        // For example, a value of "Basic abc=" followed by a line break is sent as
                        // "Basic abc=".
                        real.setRequestProperty(key, value.trim());
                    }

                    @Override
                    public void setRequestMethod(String method) throws ProtocolException {
                        real.setRequestMethod(method);
                    }

                    @Override
                    public void setDoOutput(boolean doOutput) {
                        real.setDoOutput(doOutput);
                    }

                    @Override
                    public void setConnectTimeout(int timeout) {
                        real.setConnectTimeout(timeout);
                    }

                    @Override
                    public void setReadTimeout(int timeout) {
                        real.setReadTimeout(timeout);
                    }

                    @Override
                    public void setFixedLengthStreamingMode(int length) {
                        real.setFixedLengthStreamingMode(length);
                    }

                    @Override
                    public OutputStream getOutputStream() throws IOException {
                        return real.getOutputStream();
                    }

                    @Override
                    public int getResponseCode() throws IOException {
                        return real.getResponseCode();
                    }

                    @Override
                    public String getResponseMessage() throws IOException {
                        return real.getResponseMessage();
                    }

                    @Override
                    public void connect() throws IOException {
                        real.connect();
                    }

                    @Override
                    public void disconnect() {
                        real.disconnect();
                    }

                    @Override
                    public boolean usingProxy() {
                        return real.usingProxy();
                    }
                };
            }
        });
    }
}
