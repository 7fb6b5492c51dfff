package com.dornetix.app.pharosprintrelease.web;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * WebViewClient that adds customization around SSL certificates.
 *<p>
  * onReceivedSslError is called when there is an SSL error in the navigation session;
  * untrusted certificates are checked against the supplied trust managers.
  * onReceivedError notifies the app that a resource load has failed
 */
public class SSLClient extends WebViewClient {

    private static final String TAG = "PullPrint:SSLClient";

    private final TrustManager[] trustManagers;

    /**
     * Construct a new SSL client to use for the webview
     *
     * @param trustManagers
     *            the trust managers to use
     */
    public SSLClient(final TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    /**
     * Every branch ends in exactly one proceed or cancel call. Date and hostname errors always
     * cancel; only an untrusted chain is checked again.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d(TAG, error.toString());
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                // When the certificate date is invalid.
                String message = "The certificate is not yet valid.";
                Log.d(TAG, message);
                Log.d(TAG, error.toString());
                handler.cancel();
                break;
            case SslError.SSL_EXPIRED:
                message = "The certificate has expired.";
                Log.d(TAG, message);
                Log.d(TAG, error.toString());
                handler.cancel();
                break;
            case SslError.SSL_IDMISMATCH:
                message = "The certificate Hostname mismatch.";
                Log.d(TAG, message);
                Log.d(TAG, error.toString());
                handler.cancel();
                break;
            case SslError.SSL_UNTRUSTED: {
                boolean isValidInTrustStore;
                SslCertificate cert = error.getCertificate();
                String subjectDN = cert.getIssuedTo().getDName();
                Log.d(TAG, "server cert subjectDN: " + subjectDN);
                try {
                    // use reflection to get X509Certificate from error.getCertificate()
                    Field f = cert.getClass().getDeclaredField("mX509Certificate"); // this is a private field
                    f.setAccessible(true);
                    X509Certificate x509Certificate = (X509Certificate) f.get(cert);

                    // Only the single server certificate is passed, with no intermediates, so the
                    // trust managers must accept it on its own.
                    X509Certificate[] certificateList = new X509Certificate[] {x509Certificate};

                    isValidInTrustStore = false;

                    // The first X509TrustManager that accepts the certificate decides; other
                    // manager types are skipped. An empty array leaves the result false.
                    for (TrustManager tm : this.trustManagers) {
                        if (tm instanceof X509TrustManager) {
                            try {
                                // This should throw an exception if cert is invalid
                                ((X509TrustManager)tm).checkServerTrusted(certificateList, "generic");
                                isValidInTrustStore = true;
                                break;
                            } catch (Exception e) {
                                Log.d(TAG, "verify trustManager failed", e);
                                isValidInTrustStore = false;
                            }
                        }
                    }
                    Log.d(TAG, "passVerify: " + isValidInTrustStore);
                } catch (Exception e) {
                    Log.e(TAG, "verify cert fail", e);
                    isValidInTrustStore = false;
                }

                if (isValidInTrustStore) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
                break;
            }
            // Any other primary error, including SSL_INVALID, is cancelled.
            default:
                // A generic error occurred
                message = "SSL ERROR.";
                Log.d(TAG, message);
                Log.d(TAG, error.toString());
                handler.cancel();

        }
    }

    /**
     * This overload only logs; nothing is shown to the user here.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // When an error occurs, show it in log.
        Log.d("LoginScreen:SSLClient", description);
    }

    // print the loaded resource urls in the logcat.
    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d("ONLOAD", url);
    }
}
