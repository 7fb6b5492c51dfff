/*
 * Holds shared certificate material and DALP setup for the tests: certificate parses the base64
 * strings, and installDalp writes a DALP through Printer.installDalp. installDalp splits DALP_CERT
 * into two trustcert-data pages and writes them in reverse order. DalpReaderTest expects the
 * joined certificate back, so the pages only decode if they are rejoined by their numeric suffix
 * rather than by file order.
 */
package com.dornetix.app.pharosprintrelease;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import standin.Printer;

/**
 * Test data: the DALP's certificate (CN=pullprint-a), one it does not hold (CN=pullprint-b) and its key,
 * self-signed, valid for a hundred years
 */
public class TestData {
    /**
     * Base64 of DER certificates and of a PKCS#8 EC private key; OTHER_KEY and OTHER_CERT form the
     * server key entry in trustEverythingAcceptsAnyCertificateAndHost.
     */
    public static final String DALP_CERT = "MIIBhDCCASmgAwIBAgIUcM7TtbymrNlVoYAtkQuhngeUAJYwCgYIKoZIzj0EAwIwFjEUMBIGA1UEAwwLcHVsbHByaW50LWEwIBcNMjYxMjEwMjI1MzU0WhgPMjEyNjExMTYyMjUzNTRaMBYxFDASBgNVBAMMC3B1bGxwcmludC1hMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE5dFc/S3ewNwqVvRkPzRag/jfqwPKAnvnnin6hvx3YBteqBqQ6xdyFyR0C1VST8AYiLcFEy1v9/rJKmhDu+971KNTMFEwHQYDVR0OBBYEFMFma+O0Nc57K76we7U44rkvDiqGMB8GA1UdIwQYMBaAFMFma+O0Nc57K76we7U44rkvDiqGMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhAJYIEvfCtCTRKGjeGZkgig0eYePvahJwgmJxhQMr/uNIAiEA0aOChtJ4M9OXF4T0kBBCq/lTOaJ1LVOzblO2L67KIMM=";
    public static final String OTHER_CERT = "MIIBgzCCASmgAwIBAgIUR/A2o35MHdZ8Z8iKYA37qT2e+sMwCgYIKoZIzj0EAwIwFjEUMBIGA1UEAwwLcHVsbHByaW50LWIwIBcNMjYxMjEwMjI1MzU0WhgPMjEyNjExMTYyMjUzNTRaMBYxFDASBgNVBAMMC3B1bGxwcmludC1iMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEeTZS5blajj8fuPIZnzKnxT/Mdoyk5HE1rqTTdjgP0iLWcR0w0jw5nJZDKJVeHTeZAbSLEaEeh2pdbgBEgokzFKNTMFEwHQYDVR0OBBYEFN1KvPCD3O6FLcSo63NEXgFlhIq0MB8GA1UdIwQYMBaAFN1KvPCD3O6FLcSo63NEXgFlhIq0MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAM7ONe0gPLjI0eUuQ3LSZQcLXKbtulcN/z5eb19NsXAIAiBFItGglb5xCco9Ir8wac+g9QBS/hzMHDUrfQNDEEQh0A==";
    public static final String OTHER_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgZzloTHCIhkTFGcyjJUOeWvH1RJ45lqbM9MYOb2eJ/e6hRANCAAR5NlLluVqOPx+48hmfMqfFP8x2jKTkcTWupNN2OA/SItZxHTDSPDmclkMolV4dN5kBtIsRoR6Hal1uAESCiTMU";

    /** Installs a DALP with the given server url (none when null) and DALP_CERT split over two pages */
    public static void installDalp(final String url) throws Exception {
        // Integer division: for an odd length the second page gets the extra character, and the
        // two substrings together cover each character exactly once.
        int half = DALP_CERT.length() / 2;
        // Page 0-1 holds the second half and comes first in the file, and page 0-0 holds the first
        // half. A null url omits the mps-pull-print-url element entirely, which DalpReaderTest
        // expects to read back as NOT_SET.
        Printer.installDalp("<dalp><app-extension>"
                + (url == null ? "" : "<mps-pull-print-url>" + url + "</mps-pull-print-url>")
                + "<trustcert-data>trustcertificate0-1:" + DALP_CERT.substring(half) + "</trustcert-data>"
                + "<trustcert-data>trustcertificate0-0:" + DALP_CERT.substring(0, half) + "</trustcert-data>"
                + "</app-extension></dalp>");
    }

    public static X509Certificate certificate(final String base64) throws Exception {
        // Decodes standard base64 and parses exactly one certificate; the cast holds because the
        // X.509 factory yields X509Certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
    }
}
