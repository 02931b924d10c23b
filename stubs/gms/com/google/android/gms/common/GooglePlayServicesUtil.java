/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. play-services-base is served, but the push
 * service (play-services-gcm) can't be had and the real availability check asks the device's own Play
 * services, which the host doesn't have. It holds only what client/support/GcmRegistrar calls: the
 * services always count as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * The stand-in has nothing to install or update, so no error can be mended by the user.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Play services stand-in: error " + errorCode)
                .create();
    }
}
