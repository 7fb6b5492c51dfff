/*
 * Drives PrintReleaseMainActivity under Robolectric through Printer, with a PullPrintServer on a
 * free local port whose URL goes into each test's DALP. Printer.launch registers a receiver that
 * answers the token request with the given blob, builds the activity and waits for its background
 * task. The tests then read the WebView shadow: the loaded URL and headers, the fallback HTML, the
 * SSL error decisions and the JavaScript interface. Other tests cover the logout broadcast and its
 * receiver thread, how TrustEverything changes the HttpsURLConnection defaults, and the static
 * query-string builder.
 */
package com.dornetix.app.pharosprintrelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.http.SslCertificate;
import android.util.Base64;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.dornetix.app.pharosprintrelease.web.JavascriptBackEndImplementation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import standin.Printer;
import standin.PullPrintServer;

@RunWith(RobolectricTestRunner.class)
public class PrintReleaseMainActivityTest {
    /**
     * Token blob that the receiver hands back; its fields reappear as query parameters in
     * tokenLeadsToPullPrintPage, and Token also appears in the Bearer header.
     */
    private static final String BLOB = "{\"InternalEndPoint\":\"http://ep/\",\"Profile\":true,\"DeviceId\":\"mfp 1\",\"Token\":\"t0k\",\"Ui\":\"mfp\"}";

    private PullPrintServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the server bind a free port, so installDalp is given server.url(), which
        // reads the port actually bound.
        server = new PullPrintServer("http://localhost:0/ip/");
        TestData.installDalp(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tokenLeadsToPullPrintPage() throws Exception {
        ShadowWebView page = Printer.webView(Printer.launch(BLOB).get());
        assertEquals(server.url() + "?InternalEndPoint=http%3A%2F%2Fep%2F&Ui=mfp&DeviceId=mfp+1&Token=t0k&Vendor=&Profile=true",
                page.getLastLoadedUrl());
        String authorization = page.getLastAdditionalHttpHeaders().get("Authorization");
        // Loose check: the header must start with "Bearer " and contain the token, so other
        // content around the token still passes.
        assertTrue(authorization, authorization.startsWith("Bearer ") && authorization.contains("t0k"));
        assertTrue(page.getLastLoadData().data.contains("Please wait"));
    }

    @Test
    public void noTokenKeepsLoadingPage() throws Exception {
        // A null blob makes the receiver set null result data; the test expects no URL load and
        // the loading page to remain.
        ShadowWebView page = Printer.webView(Printer.launch(null).get());
        assertNull(page.getLastLoadedUrl());
        assertEquals("<html><body>Loading...</body></html>", page.getLastLoadData().data);
    }

    @Test
    public void dalpWithoutUrlEndsOnFailedPage() throws Exception {
        // Overwrites the DALP written in startServer with one lacking the mps-pull-print-url
        // element before launching.
        TestData.installDalp(null);
        assertTrue(Printer.webView(Printer.launch(BLOB).get()).getLastLoadData().data.contains("FAILED"));
    }

    @Test
    public void logoutAndStopDropUserDataDestroyReleasesLogoutThread() throws Exception {
        ActivityController<PrintReleaseMainActivity> app = Printer.launch(BLOB);
        // sendAuthStateChanged idles every auth-state receiver's looper, so the logout handling
        // has finished before the asserts run.
        Printer.sendAuthStateChanged(true);
        assertNull(PrintReleaseMainActivity.pullPrintData);
        assertEquals("<html><body>Loading...</body></html>", Printer.webView(app.get()).getLastLoadData().data);

        // Fresh launch, so the pause and stop path is checked apart from the broadcast path.
        app = Printer.launch(BLOB);
        app.pause().stop();
        assertNull(PrintReleaseMainActivity.pullPrintData);

        List<ShadowApplication.Wrapper> receivers = Printer.logoutReceivers();
        // The last auth-state receiver is taken as the one from the latest launch; its scheduler's
        // looper runs on a thread of its own.
        Thread logOutThread = receivers.get(receivers.size() - 1).scheduler.getLooper().getThread();
        app.destroy();
        // Waits up to five seconds. The thread must then be dead and the receiver count one lower,
        // so destroy has to both end the looper thread and unregister the receiver.
        logOutThread.join(5000);
        assertFalse(logOutThread.isAlive());
        assertEquals(receivers.size() - 1, Printer.logoutReceivers().size());
    }

    @Test
    public void sslErrorProceedsOnlyForUntrustedDalpCertificate() throws Exception {
        PrintReleaseMainActivity activity = Printer.launch(BLOB).get();
        WebView webView = activity.findViewById(R.id.webView);
        // Records each handler call in order, so the final string shows which error proceeded.
        final StringBuilder decisions = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                decisions.append("proceed ");
            }

            @Override
            public void cancel() {
                decisions.append("cancel ");
            }
        };
        // With SSL_UNTRUSTED, the DALP's certificate is expected to proceed and OTHER_CERT to
        // cancel.
        for (String cert : new String[] {TestData.DALP_CERT, TestData.OTHER_CERT}) {
            SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate(TestData.certificate(cert)), server.url());
            Printer.webView(activity).getWebViewClient().onReceivedSslError(webView, handler, error);
        }
        // Every other error type is expected to cancel even with the DALP certificate, giving one
        // proceed followed by five cancels.
        for (int other : new int[] {SslError.SSL_NOTYETVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_INVALID}) {
            SslError error = new SslError(other, new SslCertificate(TestData.certificate(TestData.DALP_CERT)), server.url());
            Printer.webView(activity).getWebViewClient().onReceivedSslError(webView, handler, error);
        }
        assertEquals("proceed cancel cancel cancel cancel cancel ", decisions.toString());
    }

    @Test
    public void javascriptShowToast() throws Exception {
        // The activity exposes its JavaScript interface under the name Android; the test calls it
        // directly as a JavascriptBackEndImplementation.
        Object android = Printer.webView(Printer.launch(BLOB).get()).getJavascriptInterface("Android");
        ((JavascriptBackEndImplementation) android).showToast("Job released");
        assertEquals("Job released", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trustEverythingAcceptsAnyCertificateAndHost() throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null);
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(TestData.OTHER_KEY, Base64.DEFAULT)));
        // The server's key entry is OTHER_KEY with OTHER_CERT as its chain and empty passwords; no
        // trust store in this test holds that certificate.
        ks.setKeyEntry("other", key, new char[0], new Certificate[] {TestData.certificate(TestData.OTHER_CERT)});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the provider defaults; only the server
        // side needs keys.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", exchange -> {
            // A 204 response with length -1 sends no body, so reading the response code alone
            // shows that the handshake succeeded.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        https.start();
        // Saves the process-wide defaults that TrustEverything is expected to replace, and
        // restores them in finally so later tests keep the normal checks.
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        try {
            // After TrustEverything, a connection to a bare IP with an untrusted certificate is
            // expected to return 204.
            Printer.launch(BLOB).get().TrustEverything();
            URL url = new URL("https://127.0.0.1:" + https.getAddress().getPort() + "/");
            assertEquals(204, ((HttpsURLConnection) url.openConnection()).getResponseCode());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
            https.stop(0);
        }
    }

    @Test
    public void queryStringFromMap() throws Exception {
        // LinkedHashMap keeps insertion order, which the expected strings rely on.
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        map.put("a b", "c&d");
        map.put(null, "left out");
        map.put("empty", null);
        // A null key is expected to be left out and a null value to give "empty=". Keys and values
        // are form-encoded: "a b" becomes a+b and "&" becomes %26.
        assertEquals("http://h/ip/?a+b=c%26d&empty=", PrintReleaseMainActivity.ConstructUriWithQueryStringFromHashMap("http://h/ip/", map));
        // When the base URL already has a query, the pairs are expected to be appended after it
        // with &.
        assertEquals("http://h/ip/?x=1&a+b=c%26d&empty=", PrintReleaseMainActivity.ConstructUriWithQueryStringFromHashMap("http://h/ip/?x=1", map));
        assertFalse(PrintReleaseMainActivity.ConstructUriWithQueryStringFromHashMap("http://h/ip/", null).contains("?"));
    }
}
