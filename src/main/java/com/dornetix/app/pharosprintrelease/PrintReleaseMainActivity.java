/*
 * Hosts a WebView that shows the print-release web page for the current user, with a token sent as
 * a request header. At creation it reads the server URL and trusted certificates through
 * DalpReader into ServerSettings. It then listens for auth-state broadcasts on a background thread
 * and builds a TLS context from those certificates, once per process. Each resume wipes web
 * storage and cookies, then sends an ordered broadcast that asks for a token. navigateWebView
 * needs the static pullPrintData to be set first, because it builds the page's query string from
 * it; onStop clears that field.
 */
package com.dornetix.app.pharosprintrelease;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornetix.app.pharosprintrelease.model.Consts;
import com.dornetix.app.pharosprintrelease.model.PullPrintStartData;
import com.dornetix.app.pharosprintrelease.model.ServerSettings;
import com.dornetix.app.pharosprintrelease.web.CompositeX509TrustManager;
import com.dornetix.app.pharosprintrelease.web.DownloadFilesTask;
import com.dornetix.app.pharosprintrelease.web.JavascriptBackEndImplementation;
import com.dornetix.app.pharosprintrelease.web.SSLClient;
import com.dornetix.app.pharosprintrelease.worker.DalpReader;
import com.dornetix.app.pharosprintrelease.worker.LogoutReceiver;
import com.dornetix.app.pharosprintrelease.worker.TokenReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class PrintReleaseMainActivity extends Activity {
    /**
     * Public and static, so other classes can reach the most recently created instance; onDestroy
     * does not clear it.
     */
    public static PrintReleaseMainActivity mainActivity = null;
    /**
     * Built by TrustOurCerts from the same trust managers as the default HTTPS socket factory; it
     * stays null until that setup succeeds.
     */
    private static WebViewClient sslClient;
    /**
     * Set only after TrustOurCerts finishes without an exception, so a failed setup is tried again
     * on the next EnsureTrustedCerts call; because it is static, the setup runs once per process
     * rather than once per activity.
     */
    private static boolean setupCertClient = false;
    /**
     * Source of the query parameters for navigateWebView, which dereferences it, so it must be
     * non-null by then.
     */
    public static PullPrintStartData pullPrintData = null;
    private HandlerThread logOutThread;
    private LogoutReceiver logOutRec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // Must run before EnsureTrustedCerts, because TrustOurCerts reads its certificates from
        // the ServerSettings created here.
        initAppSettings();
        // Must come before any resetWebView call, because that method uses
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.print_release_main);
        // The logout receiver runs on this thread's looper instead of the main thread; onDestroy
        // unregisters the receiver first and then quits the thread.
        logOutThread = new HandlerThread("PullPrintLogOutThread");
        logOutThread.start();
        Handler looperHandler = new Handler(logOutThread.getLooper());
        logOutRec = new LogoutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.ricoh.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED");
        registerReceiver(logOutRec, filter, null, looperHandler);
        EnsureTrustedCerts();
    }

    @Override
    protected void onResume() {
        // Clears storage and cookies and shows "Loading..." before a new token is requested, so
        // state from an earlier session is not carried into the next page load.
        resetWebView(null);
        super.onResume();
        acquireToken();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logOutRec);
        logOutThread.quit();
        super.onDestroy();
    }

    private void initAppSettings() {
        DalpReader mDalpReader = new DalpReader(getPackageName());
        mDalpReader.getDalpSettings();
        String serverUrl = mDalpReader.getServerUrlString();
        List<X509Certificate> trustCerts = mDalpReader.getTrustCerts();
        ServerSettings.create(serverUrl, trustCerts);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        resetUserData();
    }

    protected void acquireToken() {
        Intent getTokenIntent = new Intent();
        getTokenIntent.setAction(Consts.GET_TOKEN_REQ);
        // Only receivers holding the token-provider permission get this broadcast; TokenReceiver
        // runs last and sees the result code, starting from RESULT_OK, after any earlier
        // receivers.
        sendOrderedBroadcast(getTokenIntent, Consts.TOKEN_PROVIDER_PERMISSION,
                new TokenReceiver(), null, Activity.RESULT_OK, null, null);
    }

    public static String ConstructUriWithQueryStringFromHashMap(String updatedUrl, Map<Object, Object> hashMap) throws UnsupportedEncodingException {
        String encodedKey;
        String encodedValue;
        if (hashMap != null) {
            for (Map.Entry<Object, Object> entry : hashMap.entrySet()) {
                if (entry.getKey() != null) {
                    encodedKey = URLEncoder.encode(entry.getKey().toString(), "UTF-8");
                    if (entry.getValue() != null) {
                        encodedValue = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                    } else {
                        encodedValue = "";
                    }
                } else {
                    encodedKey = null;
                    encodedValue = "";
                }
                if (encodedKey != null) {
                    // Tests the string as it grows, so the first pair added to a URL without "?"
                    // gets "?" and every later pair gets "&".
                    if (!updatedUrl.contains("?")) {
                        updatedUrl = updatedUrl + "?" + encodedKey + "=" + encodedValue;
                    } else {
                        updatedUrl = updatedUrl + "&" + encodedKey + "=" + encodedValue;
                    }
                }
            }
        }
        return updatedUrl;
    }

    public void navigateWebView(String token) {
        // Tries the certificate setup again in case it failed during onCreate.
        EnsureTrustedCerts();
        WebView realWebView = findViewById(R.id.webView);
        realWebView.setWebViewClient(sslClient);
        WebSettings webSettings = realWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Page scripts can call the back-end object under the name "Android".
        realWebView.addJavascriptInterface(new JavascriptBackEndImplementation(realWebView, getApplicationContext()), "Android");
        Map<String, String> headers = new HashMap<>();
        // The same header map goes to both the download task and loadUrl, so both requests carry
        // the token.
        headers.put(Consts.TOKEN_HEADER, Consts.TOKEN_HEADER_PREFIX + token);
        try {
            String navigateUri = ConstructUriWithQueryStringFromHashMap(ServerSettings.getInstance().getBaseUrl(), pullPrintData.ToObjectMap());
            Log.d(Consts.TAG, navigateUri);
            String placeholderHtml = "<html><head><body> Please wait while the application is loaded....</body></html>";
            // Shown until the loadUrl below replaces it.
            realWebView.loadData(placeholderHtml, "text/html", "utf-8");
            DownloadFilesTask downloadTask = new DownloadFilesTask(realWebView, headers);
            // Runs asynchronously with the same URL and headers, alongside the WebView's own load
            // of that page.
            downloadTask.execute(navigateUri);
            realWebView.loadUrl(navigateUri, headers);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            // Replaces the page with an error message when the query string cannot be encoded.
            resetWebView("Error constructing pull print URI");
        }
    }

    public void resetUserData() {
        pullPrintData = null;
    }

    /**
     * Deletes all web storage and cookies, then shows the given message, or "Loading..." when it
     * is null, as a bare HTML page.
     */
    public void resetWebView(String notificationMessage) {
        WebView realWebView = findViewById(R.id.webView);
        WebStorage webStorage = WebStorage.getInstance();
        webStorage.deleteAllData();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        // Flushes the cookie removals to persistent storage.
        CookieSyncManager.getInstance().sync();
        if (notificationMessage == null) {
            notificationMessage = "Loading...";
        }
        String html = String.format("<html><body>%s</body></html>", notificationMessage);
        realWebView.loadData(html, "text/html", "UTF-8");
    }

    private void EnsureTrustedCerts() {
        if (!setupCertClient) {
            try {
                TrustOurCerts();
                setupCertClient = true;
            } catch (Exception x) {
                x.printStackTrace();
                Log.d(Consts.TAG, "Failed to establish trusted cert client");
            }
        }
    }

    /**
     * Puts the ServerSettings certificates into an empty key store under the aliases mpsclient0,
     * mpsclient1 and so on, and builds trust managers from that store. The result is installed
     * both as the default HTTPS socket factory and in the WebView client; any exception propagates
     * to EnsureTrustedCerts.
     */
    private void TrustOurCerts() throws Exception {
        Log.d(Consts.TAG, "Trusting our certs");
        List<X509Certificate> trustedCerts = ServerSettings.getInstance().getTrustCerts();
        X509Certificate[] trustedCertArray = trustedCerts.toArray(new X509Certificate[trustedCerts.size()]);
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, which must be done before setCertificateEntry
        // can be called.
        ks.load(null);
        Log.d(Consts.TAG, "Initialized empty key store");
        int certIndex = 0;
        for (X509Certificate cert : trustedCertArray) {
            ks.setCertificateEntry("mpsclient" + certIndex, cert);
            certIndex++;
        }
        TrustManager[] trustManagers = CompositeX509TrustManager.getTrustManagers(ks);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers means no client certificate is presented.
        sslContext.init(null, trustManagers, new SecureRandom());
        Log.d(Consts.TAG, "Initialized ssl context");
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        sslClient = new SSLClient(trustManagers);
        Log.d(Consts.TAG, "Set sslClient");
    }

    public void TrustEverything() {
        TrustManager[] trustAllCerts = {new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }};
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    }
}
