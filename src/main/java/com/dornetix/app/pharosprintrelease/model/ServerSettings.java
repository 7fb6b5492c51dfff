package com.dornetix.app.pharosprintrelease.model;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Place to store global singleton for server settings.
 * Keeping these global allows us to easily pass them around and provides a single place to change or access the values.
 */
public class ServerSettings {

    /**
     * Initialize the settings for the pull print server.  This must be called before getInstance() is called.
     * Automatically instantiates the globally visible ServerSettings singleton
     * @param baseUrl
     * @param trustCerts
     * @return the singleton instance
     */
    synchronized public static ServerSettings create(final String baseUrl, final List<X509Certificate> trustCerts) {
        // Each call replaces the shared instance; a caller still holding an older instance keeps
        // reading the old values.
        instance = new ServerSettings(baseUrl, trustCerts);
        return instance;
    }

    /**
     * Access the singleton instance
     * @return the singleton instance
     */
    synchronized public static ServerSettings getInstance() {
        // Returns null until create has run. Both methods lock the class, so a thread reading
        // after create sees the new instance.
        return instance;
    }

    // Private singleton instance
    private static ServerSettings instance;

    // a string holding the base url for the pull print server
    private final String baseUrl;

    // a list containing the trusted certificates for the pull print server
    private List<X509Certificate> trustCerts;

    /* Construct a ServerSettings object */
    private ServerSettings(final String baseUrl, final List<X509Certificate> trustCerts) {
        this.baseUrl = baseUrl;
        // The list is kept as given, not copied, so later changes by the caller show through
        // getTrustCerts.
        this.trustCerts = trustCerts;
    }

    /**
     * Access the server base url
     * @return base url for the server
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Access the server trusted certificates
     * @return list of trusted certificates
     */
    public List<X509Certificate> getTrustCerts() {
        return trustCerts;
    }

}
