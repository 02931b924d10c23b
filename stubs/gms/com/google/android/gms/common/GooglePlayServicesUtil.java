/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry here serves. It holds
 * only what client/support/GcmRegistrar calls: the services always count as available.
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
