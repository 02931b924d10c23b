/*
 * Keeps the device's GCM registration ID and ties it to the sale alarm server. checkAndRegister is
 * the entry point: it requires Play Services, then starts a GcmRegisterTask when no usable ID is
 * stored, or a GcmRefreshTask to re-send the stored one. The ID and the app version code it was
 * saved under live in the default shared preferences, and an ID saved under another version counts
 * as missing, so an app update forces a new registration. The same preferences record, per sale
 * alarm, the last day it was received.
 */
package com.jaltalio.lolguide.client.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.UUID;

public class GcmRegistrar {
    static final String TAG = "PerfectLolGuide";
    private static final String PROPERTY_REG_ID = "gcm_reg_id";
    private static final String PROPERTY_APP_VERSION = "app_version";
    static final String VALUE_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String SENDER_ID_ENDPOINT = "YOUR_GCM_SENDER_ID@gcm.googleapis.com";
    static final String BROADCAST_GCM_REGISTERED = "com.jaltalio.lolguide.client.broadcast.GCM_REGISTERED";
    private static final String PREFIX_SALE_ALARM_RECENT_RECEIVE = "sale_alarm_recent_receive_";

    public static void checkAndRegister(Activity activity, boolean showProgress) {
        // No error dialog is requested here, so when Play Services is unavailable this call
        // returns with no visible effect.
        if (checkPlayServices(activity, false)) {
            String regId = getRegistrationId(activity);
            if (StringUtils.isBlank(regId)) {
                registerInBackground(activity, showProgress);
            } else {
                refreshRegistration(activity);
            }
        }
    }

    public static boolean checkPlayServices(Context context, boolean showDialog) {
        int resultcode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Every non-success code returns false; the error dialog is shown only for a recoverable
        // error, and only when the caller asked for it and passed an Activity.
        if (resultcode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultcode)) {
                if (context instanceof Activity && showDialog) {
                    GooglePlayServicesUtil.getErrorDialog(resultcode, (Activity) context, 9000).show();
                }
            } else {
                Logger.info(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (StringUtils.isEmpty(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return null;
        }
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = AppHelper.getVersionCode(context);
        if (registeredVersion != currentVersion) {
            Logger.info(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int appVersion = AppHelper.getVersionCode(context);
        Logger.info(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously and returns only after the write; GcmRegisterTask calls this
        // from its background thread.
        editor.commit();
    }

    public static void registerInBackground(Context context, boolean showProgress) {
        // doInBackground does not read the boolean passed to execute; only the constructor
        // argument decides whether progress is shown.
        new GcmRegisterTask(showProgress, context).execute(showProgress, null, null);
    }

    /**
     * Both server-side operations go through SaleAlarmManager, registerAlarms here and syncAlarms
     * below, keyed by the registration ID.
     */
    static void sendRegistrationToServer(Context context, String regId) {
        SaleAlarmManager.registerAlarms(context, regId, null, null);
    }

    static void removeRegistrationFromServer(Context context, String regId) {
        SaleAlarmManager.syncAlarms(context, regId);
    }

    public static void refreshRegistration(Context context) {
        new GcmRefreshTask(context).execute(null, null, null);
    }

    public static void sendUpstreamMessage(Context context, Bundle msgData) throws IOException {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // A fresh random UUID serves as the message ID, so each upstream send carries a distinct
        // ID.
        String id = UUID.randomUUID().toString();
        gcm.send(SENDER_ID_ENDPOINT, id, msgData);
    }

    /**
     * Returns true only when the day stored for this alarm equals the given day; an alarm that was
     * never marked reads as day 0.
     */
    public static boolean wasSaleAlarmReceived(Context context, String alarmId, int day) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return day == prefs.getInt(PREFIX_SALE_ALARM_RECENT_RECEIVE + alarmId, 0);
    }

    public static boolean markSaleAlarmReceived(Context context, String alarmId, int day) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The day overwrites any earlier value for the same alarm ID, so only the most recent day
        // is kept; the return value is commit's success flag.
        return prefs.edit().putInt(PREFIX_SALE_ALARM_RECENT_RECEIVE + alarmId, day).commit();
    }
}
