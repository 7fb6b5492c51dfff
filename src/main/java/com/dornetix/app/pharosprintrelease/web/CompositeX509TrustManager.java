package com.dornetix.app.pharosprintrelease.web;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that trusts a certificate chain when any of its trust managers does:
 * the platform's default ones or those built from the certificates of the dalp.
 */
public class CompositeX509TrustManager implements X509TrustManager {

    /**
     * Tried in the order given. The list is kept as passed in, not copied, so later changes to it
     * are seen here.
     */
    private final List<X509TrustManager> trustManagers;

    /**
     * Construct a trust manager over the given trust managers
     * @param trustManagers
     */
    public CompositeX509TrustManager(final List<X509TrustManager> trustManagers) {
        this.trustManagers = trustManagers;
    }

    /**
     * Trust managers for the platform's default trust store and for the given key store
     * @param keyStore the trusted certificates
     * @return a single composite trust manager
     */
    public static TrustManager[] getTrustManagers(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        List<X509TrustManager> managers = new ArrayList<X509TrustManager>();
        // A null key store makes the factory use the platform's default trust store. The defaults
        // come first, so a failing chain reports the error from the key store's managers, which
        // are tried last.
        managers.addAll(getX509TrustManagers(null));
        managers.addAll(getX509TrustManagers(keyStore));
        // One entry only, because SSLContext uses just the first X509TrustManager in the array.
        // Merging both sources into one object is what lets either of them accept a chain.
        return new TrustManager[] {new CompositeX509TrustManager(managers)};
    }

    // the X509 trust managers of a key store, null for the platform's default
    private static List<X509TrustManager> getX509TrustManagers(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        List<X509TrustManager> managers = new ArrayList<X509TrustManager>();
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                managers.add((X509TrustManager) tm);
            }
        }
        return managers;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With an empty list this generic error is thrown, so an empty composite trusts nothing.
        // Otherwise each rejection replaces it, and the caller sees why the last manager refused.
        CertificateException lastError = new CertificateException("No trust manager trusts the chain");
        for (X509TrustManager tm : trustManagers) {
            try {
                tm.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                lastError = e;
            }
        }
        throw lastError;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException lastError = new CertificateException("No trust manager trusts the chain");
        for (X509TrustManager tm : trustManagers) {
            try {
                tm.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                lastError = e;
            }
        }
        throw lastError;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Union of every manager's issuers, in list order, with duplicates kept.
        List<X509Certificate> issuers = new ArrayList<X509Certificate>();
        for (X509TrustManager tm : trustManagers) {
            issuers.addAll(Arrays.asList(tm.getAcceptedIssuers()));
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
