/*
 * Handles the server's reply to SyncManager's timestamp request and decides whether the local data
 * must be synced. A reply that requires an app update shows a warning dialog and ends the request;
 * otherwise eighteen local timestamps are compared with their remote counterparts. When all are
 * current, the check time is saved; when any is behind, the confirmation setting and the Wi-Fi
 * state decide between asking in a dialog and starting the sync task directly. The
 * update-required, up-to-date and error paths clear SyncManager.syncing and notify listeners, and
 * the dialog path clears the flag when the dialog closes.
 */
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

class SyncResponseHandler implements ApiListener {
    private final Context context;

    SyncResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String region, String locale, JSONObject data, String resMessage) {
        AppHelper.getSavedLocale(context);

        // If the local client is not supported by the remote DB.
        if (data.optBoolean("REQUIRE_UPDATE", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.data_sync_require_update);
            // Confirming is handled by UpdateConfirmListener; cancel just closes the dialog.
            builder.setPositiveButton(R.string.confirm,
                    new UpdateConfirmListener(this, context));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            // The flag is cleared as soon as the dialog is shown, not when it is answered, because
            // no sync follows in this branch.
            SyncManager.syncing = false;
            SyncManager.notifyListeners();
        } else {

            // Get local timestamps.
            long champion = Timestamps.getTimestamp(context, 1);
            // Each number from 1 to 18 selects one stored timestamp and pairs, in order, with a
            // STAMP_ key read below.
            long item = Timestamps.getTimestamp(context, 2);
            long summonerSpell = Timestamps.getTimestamp(context, 3);
            long mastery = Timestamps.getTimestamp(context, 4);
            long masteryTree = Timestamps.getTimestamp(context, 5);
            long rune = Timestamps.getTimestamp(context, 6);
            long runePrice = Timestamps.getTimestamp(context, 7);
            long rotation = Timestamps.getTimestamp(context, 8);
            long resource = Timestamps.getTimestamp(context, 9);
            long sale = Timestamps.getTimestamp(context, 10);
            long skinPrice = Timestamps.getTimestamp(context, 11);
            long banner = Timestamps.getTimestamp(context, 12);
            long alias = Timestamps.getTimestamp(context, 13);
            long championUrl = Timestamps.getTimestamp(context, 14);
            long voice = Timestamps.getTimestamp(context, 15);
            long hotChampion = Timestamps.getTimestamp(context, 16);
            long statUrl = Timestamps.getTimestamp(context, 17);
            long counter = Timestamps.getTimestamp(context, 18);

            // Get remote timestamps.
            long championRemote = data.optLong("STAMP_CHAMPION");
            // optLong returns 0 for a missing key, so a stamp the server leaves out never makes a
            // category look outdated while its local value is 0 or more.
            long itemRemote = data.optLong("STAMP_ITEM");
            long summonerSpellRemote = data.optLong("STAMP_SUMMONER_SPELL");
            long masteryRemote = data.optLong("STAMP_MASTERY");
            long masteryTreeRemote = data.optLong("STAMP_MASTERY_TREE");
            long runeRemote = data.optLong("STAMP_RUNE");
            long runePriceRemote = data.optLong("STAMP_RUNE_PRICE");
            long rotationRemote = data.optLong("STAMP_FREEROTATION");
            long resourceRemote = data.optLong("STAMP_RESOURCE");
            long saleRemote = data.optLong("STAMP_SALE");
            long skinPriceRemote = data.optLong("STAMP_CHAMPION_SKIN_PRICE");
            long bannerRemote = data.optLong("STAMP_ADS2");
            long aliasRemote = data.optLong("STAMP_ALIAS");
            long championUrlRemote = data.optLong("STAMP_CHAMPION_URL");
            long voiceRemote = data.optLong("STAMP_VOICE");
            long hotChampionRemote = data.optLong("STAMP_HOT_CHAMPION");
            long statUrlRemote = data.optLong("STAMP_CHAMPION_STAT_URL");
            long counterRemote = data.optLong("STAMP_COUNTER");

            // If local timestamps are up-to-date, cancel the sync.
            if (champion >= championRemote
                    && item >= itemRemote
                    && summonerSpell >= summonerSpellRemote
                    && mastery >= masteryRemote
                    && masteryTree >= masteryTreeRemote
                    && rune >= runeRemote
                    && runePrice >= runePriceRemote
                    && rotation >= rotationRemote
                    && resource >= resourceRemote
                    && sale >= saleRemote
                    && skinPrice >= skinPriceRemote
                    && banner >= bannerRemote
                    && alias >= aliasRemote
                    && championUrl >= championUrlRemote
                    && voice >= voiceRemote
                    && hotChampion >= hotChampionRemote
                    && statUrl >= statUrlRemote
                    && counter >= counterRemote) {

                // Save the last sync timestamp.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Reached only when every local stamp is at least its remote one; for example,
                // local item 100 against remote 120 sends the reply to the else branch instead.
                // SyncManager.syncIfStale compares this saved time against its one-hour window.
                prefs.edit().putLong("last_sync_timestamp", System.currentTimeMillis()).commit();

                SyncManager.syncing = false;
                SyncManager.notifyListeners();
            } else {
                // The confirm setting is stored as a string; if the user never chose one, the
                // resource default applies.
                String setting = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(context.getResources().getString(R.string.pref_sync_confirm),
                                context.getResources().getString(R.string.setting_sync_confirm_default));
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean showDialog = true;
                // Setting "0" never asks, "1" asks only when Wi-Fi is not connected, and any other
                // value always asks. Example: setting "1" on a connected Wi-Fi network starts the
                // sync without a dialog.
                if ("0".equals(setting)) {  // Never confirm
                    showDialog = false;
                } else if ("1".equals(setting)) {  // Confirm on cellular
                    if (netInfo != null && netInfo.isConnected()) {
                        showDialog = false;
                    }
                }

                if (showDialog) {
                    // The message tells the user whether the download would run over Wi-Fi.
                    int resId = netInfo != null && netInfo.isConnected()
                            ? R.string.data_sync_confirm_wifi
                            : R.string.data_sync_confirm_nowifi;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder
                        .setMessage(resId)
                        .setPositiveButton(R.string.confirm, new SyncConfirmListener(this, context, data))
                        .setNegativeButton(R.string.cancel, null);

                    AlertDialog dialog = builder.create();
                    // The dismiss listener runs when either button or a back press closes the
                    // dialog and clears the syncing flag; the confirm button also starts the task
                    // through SyncConfirmListener.
                    dialog.setOnDismissListener(new SyncDismissListener(this));
                    dialog.show();
                } else {
                    // Here the sync task starts without a dialog, and this handler leaves the
                    // syncing flag as it is.
                    SyncManager.startSyncTask(context, data);
                }
            }
        }
    }

    @Override
    public void onError(String region, String locale, String resCode, String resMessage) {
        // A failed timestamp request ends the attempt with a toast; clearing the flag lets the
        // next requestSync or syncIfStale try again.
        AppHelper.showToast(context, R.string.data_sync_result_error, Toast.LENGTH_SHORT);
        SyncManager.syncing = false;
        SyncManager.notifyListeners();
    }
}
