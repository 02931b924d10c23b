package com.jaltalio.lolguide.client.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jaltalio.lolguide.client.net.ApiListener;
import com.jaltalio.lolguide.client.sync.Timestamps;
import com.jaltalio.lolguide.client2.R;

import org.json.JSONObject;

/**
 * Handles the timestamp response. It either warns that an update is required, records that data is
 * current, or starts a data sync, optionally after asking the user.
 */
class SyncResponseHandler implements ApiListener {
    private final Context context;

    SyncResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String id, String api, JSONObject data, String raw) {
        AppHelper.getSavedLocale(context);

        // If the local client is not supported by the remote DB.
        if (data.optBoolean("REQUIRE_UPDATE", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.data_sync_require_update);
            builder.setPositiveButton(R.string.confirm,
                    new UpdateConfirmListener(this, context));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            SyncManager.syncing = false;
            SyncManager.notifyListeners();
        } else {

            // Get local timestamps.
            long ds = Timestamps.getTimestamp(context, 1);
            long em = Timestamps.getTimestamp(context, 2);
            long ss = Timestamps.getTimestamp(context, 3);
            long et = Timestamps.getTimestamp(context, 4);
            long mt = Timestamps.getTimestamp(context, 5);
            long gp = Timestamps.getTimestamp(context, 6);
            long ff = Timestamps.getTimestamp(context, 7);
            long fr = Timestamps.getTimestamp(context, 8);
            long re = Timestamps.getTimestamp(context, 9);
            long hp = Timestamps.getTimestamp(context, 10);
            long r1 = Timestamps.getTimestamp(context, 11);
            long kp = Timestamps.getTimestamp(context, 12);
            long ck = Timestamps.getTimestamp(context, 13);
            long sp = Timestamps.getTimestamp(context, 14);
            long rt = Timestamps.getTimestamp(context, 15);
            long wd = Timestamps.getTimestamp(context, 16);
            long fw = Timestamps.getTimestamp(context, 17);
            long fc = Timestamps.getTimestamp(context, 18);

            // Get remote timestamps.
            long dRemote = data.optLong("STAMP_CHAMPION");
            long emRemote = data.optLong("STAMP_ITEM");
            long ssRemote = data.optLong("STAMP_SUMMONER_SPELL");
            long etRemote = data.optLong("STAMP_MASTERY");
            long mtRemote = data.optLong("STAMP_MASTERY_TREE");
            long gpRemote = data.optLong("STAMP_RUNE");
            long ffRemote = data.optLong("STAMP_RUNE_PRICE");
            long frRemote = data.optLong("STAMP_FREEROTATION");
            long reRemote = data.optLong("STAMP_RESOURCE");
            long hpRemote = data.optLong("STAMP_SALE");
            long r1Remote = data.optLong("STAMP_CHAMPION_SKIN_PRICE");
            long kpRemote = data.optLong("STAMP_ADS2");
            long ckRemote = data.optLong("STAMP_ALIAS");
            long spRemote = data.optLong("STAMP_CHAMPION_URL");
            long rtRemote = data.optLong("STAMP_VOICE");
            long wdRemote = data.optLong("STAMP_HOT_CHAMPION");
            long fwRemote = data.optLong("STAMP_CHAMPION_STAT_URL");
            long fcRemote = data.optLong("STAMP_COUNTER");

            // If local timestamps are up-to-date, cancel the sync.
            if (ds >= dRemote
                    && em >= emRemote
                    && ss >= ssRemote
                    && et >= etRemote
                    && mt >= mtRemote
                    && gp >= gpRemote
                    && ff >= ffRemote
                    && fr >= frRemote
                    && re >= reRemote
                    && hp >= hpRemote
                    && r1 >= r1Remote
                    && kp >= kpRemote
                    && ck >= ckRemote
                    && sp >= spRemote
                    && rt >= rtRemote
                    && wd >= wdRemote
                    && fw >= fwRemote
                    && fc >= fcRemote) {

                // Save the last sync timestamp.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Recorded only on the up-to-date path, so syncIfStale waits another hour before
                // asking again.
                prefs.edit().putLong("last_sync_timestamp", System.currentTimeMillis()).commit();

                // The flag is cleared before notifying, so listeners may request another sync from
                // onComplete.
                SyncManager.syncing = false;
                SyncManager.notifyListeners();
            } else {
                String setting = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(context.getResources().getString(R.string.pref_sync_confirm),
                                context.getResources().getString(R.string.setting_sync_confirm_default));
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean showDialog = true;
                // Setting "0" never asks and "1" asks only when Wi-Fi is not connected. Any other
                // value always asks.
                if ("0".equals(setting)) {  // Never confirm
                    showDialog = false;
                } else if ("1".equals(setting)) {  // Confirm on cellular
                    if (netInfo != null && netInfo.isConnected()) {
                        showDialog = false;
                    }
                }

                if (showDialog) {
                    // The wording tells the user whether the download would go over Wi-Fi.
                    int resId = netInfo != null && netInfo.isConnected()
                            ? R.string.data_sync_confirm_wifi
                            : R.string.data_sync_confirm_nowifi;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder
                        .setMessage(resId)
                        .setPositiveButton(R.string.confirm, new SyncConfirmListener(this, context, data))
                        .setNegativeButton(R.string.cancel, null);

                    AlertDialog dialog = builder.create();
                    // Either button or back dismisses the dialog, so syncing is cleared even after
                    // the task has started. startSyncTask's own check still stops a second task.
                    dialog.setOnDismissListener(new SyncDismissListener(this));
                    dialog.show();
                } else {
                    SyncManager.startSyncTask(context, data);
                }
            }
        }
    }

    @Override
    public void onError(String id, String api, String status, String stacktrace) {
        // Only a toast is shown; no retry is scheduled here.
        AppHelper.showToast(context, R.string.data_sync_result_error, Toast.LENGTH_SHORT);
        SyncManager.syncing = false;
        SyncManager.notifyListeners();
    }
}
