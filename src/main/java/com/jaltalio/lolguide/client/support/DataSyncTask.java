/*
 * Runs a full data sync off the UI thread, driven by a JSON object of per-category server
 * timestamps passed to execute. onPreExecute sets SyncManager.syncing and shows a blocking
 * progress dialog. syncData then calls each category's sync in a fixed sequence. onSyncFinished
 * closes the dialog, shows a toast on failure, clears the flag and notifies listeners. The sync
 * methods receive this task and post status text through publishMessage, which reaches the dialog
 * on the UI thread.
 */
package com.jaltalio.lolguide.client.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jaltalio.lolguide.client.sync.AliasSync;
import com.jaltalio.lolguide.client.sync.BannerRuleDao;
import com.jaltalio.lolguide.client.sync.ChampionDao;
import com.jaltalio.lolguide.client.sync.ChampionGuideDao;
import com.jaltalio.lolguide.client.sync.ChampionSkinPriceDao;
import com.jaltalio.lolguide.client.sync.ChampionStatisticsUrlDao;
import com.jaltalio.lolguide.client.sync.CounterSync;
import com.jaltalio.lolguide.client.sync.HotChampionSync;
import com.jaltalio.lolguide.client.sync.ItemDao;
import com.jaltalio.lolguide.client.sync.MasterySync;
import com.jaltalio.lolguide.client.sync.MasteryTreeSync;
import com.jaltalio.lolguide.client.sync.ResourceSync;
import com.jaltalio.lolguide.client.sync.RunePriceSync;
import com.jaltalio.lolguide.client.sync.RuneSync;
import com.jaltalio.lolguide.client.sync.RotationSync;
import com.jaltalio.lolguide.client.sync.SaleSync;
import com.jaltalio.lolguide.client.sync.SummonerSpellSync;
import com.jaltalio.lolguide.client2.R;

import org.json.JSONObject;

public class DataSyncTask extends AsyncTask<JSONObject, String, Boolean> {
    /**
     * Created in onPreExecute and set back to null once dismissed; it stays null if creating or
     * showing the dialog threw.
     */
    ProgressDialog progressDialog = null;
    Context context = null;

    public DataSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Set on the UI thread before any work starts and cleared only in onSyncFinished, so it
        // spans the whole run.
        SyncManager.syncing = true;

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot back out of the dialog while the sync runs.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(context.getResources().getString(R.string.data_sync_in_progress));
            progressDialog.show();
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        return syncData(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        setProgressMessage(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSyncFinished(result);
    }

    /**
     * @param params
     * @return 동기화 성공 여부.
     */
    protected Boolean syncData(JSONObject... params) {
        try {
            // Only the first argument is read. Each category below takes its server timestamp from
            // it by key, and a missing key makes getLong throw, which ends the sync as a failure.
            JSONObject timestamps = params[0];

            // champion data
            final boolean championUpdated = ChampionDao.syncChampions(context, this,
                    timestamps.getLong("STAMP_CHAMPION"));
            // item data
            ItemDao.syncItems(context, this,
                    timestamps.getLong("STAMP_ITEM"));
            // summoner spell data
            SummonerSpellSync.syncSummonerSpells(context, this,
                    timestamps.getLong("STAMP_SUMMONER_SPELL"));
            // mastery data
            MasterySync.syncMasteries(context, this,
                    timestamps.getLong("STAMP_MASTERY"));
            // mastery tree data
            MasteryTreeSync.syncMasteryTrees(context, this,
                    timestamps.getLong("STAMP_MASTERY_TREE"));
            // rune data
            RuneSync.syncRunes(context, this,
                    timestamps.getLong("STAMP_RUNE"));
            // rune price data
            RunePriceSync.syncPrices(context, this,
                    timestamps.getLong("STAMP_RUNE_PRICE"));

            // champion url data
            ChampionGuideDao.syncChampionGuides(context, this,
                    timestamps.getLong("STAMP_CHAMPION_URL"));

            // champion rotation
            final boolean rotationUpdated = RotationSync.syncRotation(context, this,
                    timestamps.getLong("STAMP_FREEROTATION"));
            // sale data
            final boolean saleUpdated = SaleSync.syncSales(context, this,
                    timestamps.getLong("STAMP_SALE"));
            // resource data
            final boolean resourceUpdated = ResourceSync.syncResources(context, this,
                    timestamps.getLong("STAMP_RESOURCE"));
            // champion skin price data
            final boolean skinPriceUpdated = ChampionSkinPriceDao.syncChampionSkinPrices(context, this,
                    timestamps.getLong("STAMP_CHAMPION_SKIN_PRICE"));

            // banner data
            BannerRuleDao.syncFromServer(context, this,
                    timestamps.getLong("STAMP_ADS2"));

            // alias data
            AliasSync.syncAliases(context, this,
                    timestamps.getLong("STAMP_ALIAS"));
            // hot champion data
            final boolean hotChampionUpdated = HotChampionSync.syncHotChampion(context, this,
                    timestamps.getLong("STAMP_HOT_CHAMPION"));
            // champion statistics url
            ChampionStatisticsUrlDao.syncChampionStatisticsUrls(context, this,
                    timestamps.getLong("STAMP_CHAMPION_STAT_URL"));

            // champion counter data
            CounterSync.syncCounter(context, this,
                    timestamps.getLong("STAMP_COUNTER"));

            // The home-change broadcast is sent only when at least one of these six categories
            // reported a change; the return values of the other sync calls are not checked.
            if (championUpdated || rotationUpdated || saleUpdated
                    || resourceUpdated || skinPriceUpdated
                    || hotChampionUpdated) {

                Intent intent = new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME");
                context.sendBroadcast(intent);
            }

            // 동기화 완료 시간 갱신.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong("last_sync_timestamp", System.currentTimeMillis())
                    .commit();

        } catch (Exception e) {
            // Any exception skips the categories not yet reached and skips recording the
            // completion time, so last_sync_timestamp moves only after a run in which every call
            // returned normally; categories synced before the failure keep their new data.
            Logger.error("PerfectLolGuide", e);
            return false;
        }
        return true;
    }

    protected void setProgressMessage(String... params) {
        super.onProgressUpdate(params);
        // Only the first published string is shown as the dialog message.
        progressDialog.setMessage(params[0]);
    }

    /**
     * publishProgress is protected in AsyncTask, so this public wrapper lets the static sync
     * methods, which receive this task as an argument, post status text; AsyncTask delivers it to
     * onProgressUpdate on the UI thread.
     */
    public void publishMessage(String... params) {
        publishProgress(params);
    }

    protected void onSyncFinished(Boolean result) {
        // dismiss
        try {
            // Any exception from dismissing is logged so that the toast, flag reset and listener
            // notification below still run.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }

        if (!result) {
            // show fail message
            AppHelper.showToast(context, R.string.data_sync_result_error, Toast.LENGTH_SHORT);
        }
        // The flag is cleared before listeners are notified, so a listener that checks
        // SyncManager.syncing sees the sync as finished.
        SyncManager.syncing = false;
        SyncManager.notifyListeners();

        super.onPostExecute(result);
    }
}
