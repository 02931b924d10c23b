/*
 * Stand-in for Google Play services' ConnectionResult, which no registry here serves. It holds only
 * the result code the app reads (client/support/GcmRegistrar).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
