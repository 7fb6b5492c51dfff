/*
 * Holds the token-provider permission name as a compile-time constant.
 */
package com.dornetix.app.pharosprintrelease;

public final class Manifest {

    public static final class permission {
        public static final String TOKEN_PROVIDER_PERMISSION = "com.dornetix.sentry.smartsdk.pharosauthenticator.TOKEN_PROVIDER_PERMISSION";
    }
}
