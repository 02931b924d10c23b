/*
 * Syncs per-champion statistics URLs into champion_statistics_url and reads one back for the saved
 * region and locale. syncChampionStatisticsUrls fetches items changed since the timestamp stored
 * under key 17. It upserts them through saveChampionStatisticsUrl inside one transaction and
 * stores the newest item timestamp in the same transaction. queryChampionStatisticsUrl reads
 * through the content provider and keeps only the first matching row.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.ChampionStatisticsUrlUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client2.R;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChampionStatisticsUrlDao {
    /**
     * There is no delete case: every item replaces any conflicting row. Observers are notified and
     * true is returned only when the insert did not fail.
     */
    public static boolean saveChampionStatisticsUrl(SQLiteDatabase database, Context context, ChampionStatisticsUrl championStatisticsUrl) {
        ContentValues values = championStatisticsUrl.toContentValues();
        long inserted = database.insertWithOnConflict("champion_statistics_url", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (inserted > -1) {
            context.getContentResolver().notifyChange(ChampionStatisticsUrlUri.CONTENT_URI, null);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns null when no row matches, when the cursor is null, or when reading the first row
     * throws; the error is logged.
     */
    public static ChampionStatisticsUrl queryChampionStatisticsUrl(Context context, String championId) {
        ChampionStatisticsUrl championStatisticsUrl = null;
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        String query = "champion_statistics_url_region=? AND " +
                "champion_statistics_url_locale=? AND " +
                "champion_statistics_url_champion_id=?";

        // The array order region, locale, champion id matches the three placeholders in the query.
        String[] queryParams = new String[]{region, locale, championId};


        Cursor cursor = context.getContentResolver().query(ChampionStatisticsUrlUri.CONTENT_URI,
                DBContract.DEFAULT_PROJECTION,
                query,
                queryParams,
                null);

        if(cursor != null) {
            try {
                while( cursor.moveToNext() ) {
                    championStatisticsUrl = new ChampionStatisticsUrl(cursor);
                    break; // only the first row is used
                }
            } catch( Exception e ) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return championStatisticsUrl;
    }

    @SneakyThrows
    public static boolean syncChampionStatisticsUrls(final Context context, DataSyncTask dataSyncTask, long remoteTimestamp) {
        boolean done = false;
        long lastSyncTimestamp = Timestamps.getTimestamp(context, 17);

        // Example: stored 100 and remote 250 posts TSTAMP "100". Stored 250 or higher skips the
        // request and returns false.
        if( lastSyncTimestamp < remoteTimestamp ) {
            dataSyncTask.publishMessage(context.getResources().getString(R.string.data_sync_type_champion_statistics_url));

            Map options = new HashMap();
            options.put("TSTAMP", String.valueOf(lastSyncTimestamp));

            String url = "http://guide-api.example/api/championStatUrlList.jsp";

            ApiResponse response = ApiRequest.post(context, url, options);

            if( "9000".equals(response.getResCode()) ) {
                JSONObject data = response.getData();
                JSONArray dataArray = data.getJSONArray("items");
                SQLiteDatabase database = LolGuideDatabase.getInstance(context).getWritableDatabase();
                // The transaction keeps item writes and the saved timestamp together, so a failed
                // item leaves both as they were.
                database.beginTransaction();
                try {
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        ChampionStatisticsUrl championStatisticsUrl = new ChampionStatisticsUrl(response.getRegion(), response.getLocale(), dataObject);
                        saveChampionStatisticsUrl(database, context, championStatisticsUrl);
                        // Items without a timestamp contribute 0 and cannot lower the running
                        // maximum. Example: stored 100 with items at 0 and 180 ends at 180.
                        lastSyncTimestamp = Math.max(lastSyncTimestamp, championStatisticsUrl.timestamp);
                    }

                    Timestamps.saveTimestamp(database, context, 17, lastSyncTimestamp);

                    database.setTransactionSuccessful();
                } catch(SQLException e) {
                    throw e;
                } finally {
                    database.endTransaction();
                }

                done = true;
            } else {
                throw new Exception("Champion Statistics Url Data Sync Failed.");
            }
        }

        return done;
    }
}
