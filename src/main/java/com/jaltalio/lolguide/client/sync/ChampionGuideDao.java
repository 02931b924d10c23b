/*
 * Keeps the local champion_guide table in step with a remote list and reads guides back for one
 * champion. syncChampionGuides first creates the schema if the table is missing. It then compares
 * the timestamp stored under key 14 with the remote one and, when the local one is older, posts
 * the stored value to the API. Each returned item goes through saveChampionGuide, all inside one
 * transaction, and is either deleted or upserted. queryChampionGuides reads through the content
 * provider, filtered by the region and locale saved in AppHelper. The key-14 timestamp is the
 * state shared between sync runs and holds the newest item timestamp applied so far.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.ChampionGuideUri;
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

public class ChampionGuideDao {
    /**
     * An entry flagged deleted removes every row with its champion_guide_seq and returns true
     * however many rows went. Any other entry replaces a row with a conflicting key.
     * insertWithOnConflict returns -1 on error, so false means nothing was written.
     * ChampionGuideUri observers are notified only after a successful insert.
     */
    public static boolean saveChampionGuide(SQLiteDatabase database, Context context, ChampionGuide championGuide) {
        if (championGuide.deleted) {
            String query = "champion_guide_seq=?";
            String[] queryParams = new String[]{championGuide.seq};
            database.delete("champion_guide", query, queryParams);
            return true;
        }

        ContentValues values = championGuide.toContentValues();
        long insertId = database.insertWithOnConflict("champion_guide", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (insertId > -1) {
            context.getContentResolver().notifyChange(ChampionGuideUri.CONTENT_URI, null);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns ChampionGuide objects for championId in the saved region and locale, in the
     * provider's default order. A null cursor gives an empty list. An exception while reading rows
     * is logged and the rows read before it are still returned.
     */
    public static ArrayList queryChampionGuides(Context context, String championId) {
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer where = new StringBuffer();
        where.append("champion_guide_region=?");
        where.append(" AND champion_guide_locale=?");
        where.append(" AND champion_guide_id=?");

        // The parameters must stay in the same order as the three placeholders: region, locale,
        // then champion id.
        ArrayList<String> queryParams = new ArrayList<String>();
        queryParams.add(region);
        queryParams.add(locale);
        queryParams.add(championId);

        ArrayList list = new ArrayList();
        Cursor cursor = context.getContentResolver()
                .query(ChampionGuideUri.CONTENT_URI,
                        DBContract.DEFAULT_PROJECTION,
                        where.toString(),
                        queryParams.toArray(new String[queryParams.size()]),
                        null);

        if(cursor != null) {
            try {
                while( cursor.moveToNext() ) {
                    ChampionGuide guide = new ChampionGuide(cursor);
                    list.add(guide);
                }
            } catch( Exception e ) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    @SneakyThrows
    public static boolean syncChampionGuides(final Context context, DataSyncTask dataSyncTask, long remoteTimestamp) {
        boolean done = false;

        // Check if the table is exists
        if( !LolGuideDatabase.tableExists(context, "champion_guide") ) {
            // The timestamp is cleared before the helper's onCreate runs on the writable database,
            // so the later comparison sees 0 and the request below starts from 0.
            LolGuideDatabase dbHelper = LolGuideDatabase.getInstance(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Reset the timestamp to force a full sync
            Timestamps.saveTimestamp(database, context, 14, 0L);
            dbHelper.onCreate(database);
        }

        long lastSyncTimestamp = Timestamps.getTimestamp(context, 14);

        // Example: stored 1000 and remote 1500 sends TSTAMP "1000" and fetches changes. Stored
        // 1500 skips everything and returns false.
        if( lastSyncTimestamp < remoteTimestamp ) {
            dataSyncTask.publishMessage(context.getResources().getString(R.string.data_sync_type_champion_guide));

            Map options = new HashMap();
            options.put("TSTAMP", String.valueOf(lastSyncTimestamp));

            String url = "http://guide-api.example/api/championUrlList.jsp";

            ApiResponse response = ApiRequest.post(context, url, options);

            if( "9000".equals(response.getResCode()) ) {
                JSONObject data = response.getData();
                JSONArray dataArray = data.getJSONArray("items");
                SQLiteDatabase database = LolGuideDatabase.getInstance(context).getWritableDatabase();
                // All item writes and the new timestamp share one transaction. If any item fails
                // to parse or save, endTransaction runs without success and rolls back the
                // timestamp too, so the next run asks from the same point again.
                database.beginTransaction();
                try {
                    for(int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.getJSONObject(i);
                        ChampionGuide championGuide = new ChampionGuide(response.getRegion(), response.getLocale(), dataObject);
                        saveChampionGuide(database, context, championGuide);
                        // The max keeps the timestamp from moving backward when items arrive
                        // unordered. Example: stored 1000 with items at 1200 then 1100 ends at
                        // 1200.
                        lastSyncTimestamp = Math.max(lastSyncTimestamp, championGuide.timestamp);
                    }

                    // The timestamp is saved through the same database handle, so it is inside the
                    // transaction and commits only with the items.
                    Timestamps.saveTimestamp(database, context, 14, lastSyncTimestamp);

                    database.setTransactionSuccessful();
                } catch(SQLException e) {
                    throw e;
                } finally {
                    database.endTransaction();
                }

                done = true;
            } else {
                throw new Exception("Champion Guide Data Sync Failed.");
            }
        }

        return done;
    }


}
