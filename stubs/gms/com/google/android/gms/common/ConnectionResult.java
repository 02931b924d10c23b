/*
 * Stand-in for Google Play services' ConnectionResult. play-services-base is served, but the push
 * service (play-services-gcm) can't be had and the real availability check asks the device's own Play
 * services, which the host doesn't have. It holds only the result code the app reads
 * (client/support/GcmRegistrar).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
