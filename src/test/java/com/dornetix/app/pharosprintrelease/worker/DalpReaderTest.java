/*
 * Checks DalpReader against DALP files written by TestData.installDalp, calling getDalpSettings
 * before any getter. A missing file is expected to raise RuntimeException "DALP not found", and a
 * missing URL element to read as NOT_SET. The two reversed certificate pages are expected back as
 * one certificate equal to DALP_CERT.
 */
package com.dornetix.app.pharosprintrelease.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dornetix.app.pharosprintrelease.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;

import standin.Printer;

@RunWith(RobolectricTestRunner.class)
public class DalpReaderTest {

    @Test
    public void readsServerUrlAndCertificatePages() throws Exception {
        TestData.installDalp("http://localhost:8080/ip/");
        DalpReader reader = new DalpReader(Printer.PACKAGE);
        reader.getDalpSettings();
        assertEquals("http://localhost:8080/ip/", reader.getServerUrlString());
        List<X509Certificate> certs = reader.getTrustCerts();
        assertEquals(1, certs.size());
        // Equality with the decoded DALP_CERT shows the pages were rejoined in suffix order, not
        // file order.
        assertEquals(TestData.certificate(TestData.DALP_CERT), certs.get(0));
    }

    @Test
    public void missingDalpAndMissingUrl() throws Exception {
        // Removes the installed DALP so the read fails; delete only returns false if the file is
        // already gone.
        new File("/data/ricoh/extension/" + Printer.PACKAGE + "/DornetixPrintRelease.dalp").delete();
        RuntimeException missing = assertThrows(RuntimeException.class, () -> new DalpReader(Printer.PACKAGE).getDalpSettings());
        assertEquals("DALP not found", missing.getMessage());

        TestData.installDalp(null);
        DalpReader reader = new DalpReader(Printer.PACKAGE);
        reader.getDalpSettings();
        assertEquals("NOT_SET", reader.getServerUrlString());
    }
}
