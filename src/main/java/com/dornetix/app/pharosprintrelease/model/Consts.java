package com.dornetix.app.pharosprintrelease.model;

public class Consts {
    public static final String TAG = "DornetixPrintRelease";

    // Authenticator package name
    public static final String DORNETIX_AUTH = "com.dornetix.sentry.smartsdk.pharosauthenticator";

    /**
     * Action and permission names share the authenticator package prefix; the broadcast sender and
     * receiver must use identical strings.
     */
    public static final String GET_TOKEN_REQ = "com.dornetix.sentry.smartsdk.pharosauthenticator.GET_TOKEN_REQ";
    public static final String TOKEN_PROVIDER_PERMISSION = "com.dornetix.sentry.smartsdk.pharosauthenticator.TOKEN_PROVIDER_PERMISSION";

    public static final String TOKEN_HEADER = "Authorization";

    // Prefix for the token value in the Authorization header: "Authorization: Bearer <token>"
    public static final String TOKEN_HEADER_PREFIX = "Bearer ";
}
