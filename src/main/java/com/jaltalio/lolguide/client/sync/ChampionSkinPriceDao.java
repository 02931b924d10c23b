/*
 * Syncs skin prices from the API into champion_skin_price and reads prices back for one champion's
 * skins in the saved region. syncChampionSkinPrices pulls changes since the timestamp stored under
 * key 11 and applies each item through saveChampionSkinPrice inside one transaction. It then sends
 * a broadcast so listeners can reload. Price rows carry a region but no locale, and they are tied
 * to champion_skin only at query time, through skin ids.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.ChampionSkinPriceUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChampionSkinPriceDao {
    /**
     * A deleted item removes rows matching the region saved in AppHelper and the item's skin id,
     * then returns true. Any other item is upserted with replace, and observers are notified only
     * when the insert succeeds.
     */
    public static boolean saveChampionSkinPrice(SQLiteDatabase database, Context context, ChampionSkinPrice championSkinPrice) {
        if(championSkinPrice.deleted) {
            String query = "champion_skin_price_region=? AND champion_skin_price_skin_id=?";
            String region = AppHelper.getSavedRegion(context);
            String[] queryParams = new String[]{region, championSkinPrice.skinId};
            database.delete("champion_skin_price", query, queryParams);
            return true;
        }


        ContentValues values = championSkinPrice.toContentValues();
        long inserted = database.insertWithOnConflict("champion_skin_price", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (inserted > -1) {
            context.getContentResolver().notifyChange(ChampionSkinPriceUri.CONTENT_URI, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The subquery limits results to skin ids that champion_skin lists for this champion, so a
     * price shows up only once its skin row is stored. Rows are sorted by
     * champion_skin_price_skin_id ascending. Read errors are logged and the partial list is
     * returned.
     */
    public static ArrayList queryChampionSkinPrices(Context context, String championId) {
        ArrayList championSkinPriceList = new ArrayList();
        String region = AppHelper.getSavedRegion(context);

        StringBuffer where = new StringBuffer();
        where.append("champion_skin_price_skin_id IN (SELECT champion_skin_id FROM champion_skin WHERE champion_skin_champion_id=?)");
        where.append(" AND champion_skin_price_region=?");

        // The parameters must match the placeholder order: first the champion id for the subquery,
        // then the region.
        ArrayList<String> queryParams = new ArrayList<String>();
        queryParams.add(championId);
        queryParams.add(region);

        Cursor cursor = context.getContentResolver()
                .query(ChampionSkinPriceUri.CONTENT_URI,
                        DBContract.DEFAULT_PROJECTION,
                        where.toString(),
                        queryParams.toArray(new String[queryParams.size()]),
                        "champion_skin_price_skin_id ASC");

        if(cursor != null) {
            try {
                while( cursor.moveToNext() ) {
                    ChampionSkinPrice championSkinPrice = new ChampionSkinPrice(cursor);
                    championSkinPriceList.add(championSkinPrice);
                }
            } catch( Exception e ) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }

        }

        return championSkinPriceList;
    }

    @SneakyThrows
    public static boolean syncChampionSkinPrices(final Context context, DataSyncTask dataSyncTask, long remoteTimestamp) {
        boolean done = false;
        long lastSyncTimestamp = Timestamps.getTimestamp(context, 11);

        // Example: stored 0 and remote 500 fetches everything newer than "0". Stored 500 and
        // remote 500 returns false without a request.
        if( lastSyncTimestamp < remoteTimestamp ) {
            dataSyncTask.publishMessage(context.getResources().getString(R.string.data_sync_type_champion_skin_price));

            Map options = new HashMap();
            options.put("TSTAMP", String.valueOf(lastSyncTimestamp));

            String url = "http://guide-api.example/api/championSkinPriceList.jsp";

            ApiResponse response = ApiRequest.post(context, url, options);

            if( "9000".equals(response.getResCode()) ) {
                JSONObject data = response.getData();
                JSONArray dataArray = data.getJSONArray("items");
                SQLiteDatabase database = LolGuideDatabase.getInstance(context).getWritableDatabase();
                // Items and the new timestamp commit together, and a failure on any item rolls all
                // of them back.
                database.beginTransaction();
                try {
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        ChampionSkinPrice championSkinPrice = new ChampionSkinPrice(response.getRegion(), dataObject);
                        saveChampionSkinPrice(database, context, championSkinPrice);
                        // The timestamp only ever moves forward. Example: stored 300 with items at
                        // 450 and 420 ends at 450.
                        lastSyncTimestamp = Math.max(lastSyncTimestamp, championSkinPrice.timestamp);
                    }

                    Timestamps.saveTimestamp(database, context, 11, lastSyncTimestamp);

                    database.setTransactionSuccessful();
                } catch(SQLException e) {
                    throw e;
                } finally {
                    database.endTransaction();
                }

                done = true;

                // The broadcast is sent after endTransaction has committed, so receivers that
                // re-query see the new prices. It goes out only when a sync actually ran.
                Intent intent = new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION_SKIN_PRICE");
                context.sendBroadcast(intent);

            } else {
                throw new Exception("ChampionSkinPrice Data Sync Failed.");
            }
        }

        return done;
    }

}
