/*
 * Builds CompositeX509TrustManager over the platform trust managers plus a key store holding only
 * DALP_CERT. It checks that checkServerTrusted accepts DALP_CERT and throws for OTHER_CERT, which
 * no member trusts.
 */
package com.dornetix.app.pharosprintrelease.web;

import static org.junit.Assert.assertThrows;

import com.dornetix.app.pharosprintrelease.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class CompositeX509TrustManagerTest {

    @Test
    public void trustsTheDalpCertificateOnly() throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null);
        ks.setCertificateEntry("mpsclient0", TestData.certificate(TestData.DALP_CERT));
        // getTrustManagers returns a one-element array whose only element is the composite.
        X509TrustManager tm = (X509TrustManager) CompositeX509TrustManager.getTrustManagers(ks)[0];
        // Returning without an exception means at least one member accepted the chain.
        tm.checkServerTrusted(new X509Certificate[] {TestData.certificate(TestData.DALP_CERT)}, "generic");
        X509Certificate[] other = {TestData.certificate(TestData.OTHER_CERT)};
        assertThrows(CertificateException.class, () -> tm.checkServerTrusted(other, "generic"));
    }
}
