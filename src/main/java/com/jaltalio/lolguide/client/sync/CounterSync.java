/*
 * Keeps per-champion counter data in step with the server and reads it back. syncCounter posts the
 * last saved timestamp and builds a Counter, with its Strong and Weak CounterItem lists, from each
 * returned object. It hands each Counter to saveCounter inside one transaction, then stores the
 * newest timestamp seen. saveCounter replaces a champion's item rows and its counter row.
 * loadCounter reads the counter row through the content resolver, then fills both lists with a raw
 * UNION query joined to the champion table and capped per type.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.CounterUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CounterSync {

    /**
     * Replaces all stored items of one champion. It first deletes the rows for the saved region,
     * the saved locale and counter.championId, so items the server dropped do not linger, then
     * inserts both lists. The result reflects only the counter row insert, because item insert
     * results are not checked. Change notification goes out only for the counter URI. The method
     * runs inside whatever transaction the caller holds, as syncCounter provides.
     */
    public static boolean saveCounter(SQLiteDatabase db, Context context, Counter counter) {
        {
            db.delete("counter_item", "counter_item_region=? AND counter_item_locale=? AND counter_item_champion_id=?",
                    new String[]{AppHelper.getSavedRegion(context), AppHelper.getSavedLocale(context), counter.championId});

            for(CounterItem item : (ArrayList<CounterItem>) counter.weakItems) {
                db.insertWithOnConflict("counter_item", null, item.toContentValues(),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }

            for(CounterItem item : (ArrayList<CounterItem>) counter.strongItems) {
                db.insertWithOnConflict("counter_item", null, item.toContentValues(),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        // insertWithOnConflict returns -1 on failure, so any row id of 0 or more counts as
        // success.
        if (db.insertWithOnConflict("counter", null, counter.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE) > -1L) {
            context.getContentResolver().notifyChange(CounterUri.CONTENT_URI, null);
            return true;
        }
        return false;
    }

    // Counter 획득
    public static Counter loadCounter(Context context, String championId) {
        // Returns null when no counter row exists for the saved region, locale and championId. The
        // item lists are queried only when that row is found.
        Counter counter = null;

        String region = AppHelper.getSavedRegion(context);
        String language = AppHelper.getSavedLocale(context);
        String[] selectionArgs = new String[] { region, language, championId };

        // Only the first matching row is used. Any exception while building the Counter is logged
        // and leaves counter null, and the cursor is closed either way.
        Cursor c = context.getContentResolver().query(
                CounterUri.CONTENT_URI,
                DBContract.DEFAULT_PROJECTION,
                "counter_region=? AND counter_locale=? AND counter_champion_id=?",
                selectionArgs, null);

        if (c != null)
            try {
                if (c.moveToNext())
                    counter = new Counter(c);
            } catch(Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                c.close();
            }

        if(counter != null) {
            // The same resource integer caps both lists. With a value of 4, at most 4 Strong and 4
            // Weak rows come back, 8 in all.
            int tableLimit = context.getResources().getInteger(R.integer.home_sale_num_columns);

            // Ten arguments in placeholder order: the first five (region, locale, championId,
            // type, limit) fill the Strong subquery and the last five fill the Weak one.
            selectionArgs = new String[] { region, language, championId,
                    "Strong",
                    String.valueOf(tableLimit),
                    region, language, championId,
                    "Weak",
                    String.valueOf(tableLimit)
            };

            StringBuffer sb = new StringBuffer();
            // Each half is wrapped in SELECT * FROM (...) so its own ORDER BY and LIMIT apply
            // before UNION ALL; SQLite accepts ORDER BY and LIMIT only after the last member of a
            // compound select. The inner join drops items whose counter champion has no champion
            // row in the same region and locale. The tab characters serve only as separators
            // between clauses.
            sb.append("SELECT * FROM (");
            sb.append("SELECT champion.champion_name,champion.champion_image,");
            sb.append("counter_item.counter_item_region,counter_item.counter_item_locale,counter_item.counter_item_champion_id,counter_item.counter_item_type,counter_item.counter_item_order_idx,counter_item.counter_item_counter_id");
            sb.append("\t");
            sb.append("FROM counter_item");
            sb.append("\t");
            sb.append("INNER JOIN champion ON champion.champion_region=counter_item.counter_item_region");
            sb.append(" AND champion.champion_locale=counter_item.counter_item_locale");
            sb.append(" AND champion.champion_id=counter_item.counter_item_counter_id");
            sb.append(" WHERE counter_item.counter_item_region=? AND counter_item.counter_item_locale=? AND counter_item.counter_item_champion_id=? AND counter_item.counter_item_type=?");
            sb.append(" ORDER BY counter_item_type ASC, counter_item_order_idx ASC");
            sb.append(" LIMIT ?");
            sb.append(" ) ");
            sb.append("UNION ALL ");
            sb.append(" ");
            sb.append("SELECT * FROM (");
            sb.append(" SELECT champion.champion_name,champion.champion_image,");
            sb.append("counter_item.counter_item_region,counter_item.counter_item_locale,counter_item.counter_item_champion_id,counter_item.counter_item_type,counter_item.counter_item_order_idx,counter_item.counter_item_counter_id");
            sb.append("\t");
            sb.append("FROM counter_item");
            sb.append("\t");
            sb.append("INNER JOIN champion ON champion.champion_region=counter_item.counter_item_region");
            sb.append(" AND champion.champion_locale=counter_item.counter_item_locale");
            sb.append(" AND champion.champion_id=counter_item.counter_item_counter_id");
            sb.append(" WHERE counter_item.counter_item_region=? AND counter_item.counter_item_locale=? AND counter_item.counter_item_champion_id=? AND counter_item.counter_item_type=?");
            sb.append(" ORDER BY counter_item_type ASC, counter_item_order_idx ASC");
            sb.append(" LIMIT ?)");

            SQLiteDatabase db = LolGuideDatabase.getInstance(context).getReadableDatabase();

            // Rows arrive with all Strong rows first, then Weak, each group in order_idx order.
            // They are split by type back into the two lists, and a row of any other type is
            // ignored.
            c = db.rawQuery(sb.toString(), selectionArgs);

            if (c != null)
                try {
                    while(c.moveToNext()) {
                        CounterItem item = new CounterItem(c);
                        if("Strong".equals(item.type))
                            counter.strongItems.add(item);
                        else if("Weak".equals(item.type))
                            counter.weakItems.add(item);
                    }
                } catch(Exception e) {
                    Logger.error("PerfectLolGuide", e);
                } finally {
                    c.close();
                }
        }

        return counter;
    }

    // Counter 데이터 동기화
    public static boolean syncCounter(Context context, DataSyncTask task, long lastUpdateTime) throws Exception {
        // Returns false without a network call when the timestamp stored under key 18 is already
        // at or past lastUpdateTime. Otherwise it either returns true or throws.
        boolean sync = false;

        Resources resource = context.getResources();
        long timestamp = Timestamps.getTimestamp(context, 18);

        if(timestamp >= lastUpdateTime)
            return sync;

        sync = true;

        task.publishMessage(resource.getString(R.string.data_sync_type_counter));

        final Map<String, String> param = new HashMap<String, String>();
        // The stored timestamp is sent as TSTAMP.
        param.put("TSTAMP", String.valueOf(timestamp));

        ApiResponse res = ApiRequest.post(context, "http://guide.example/api/counterList.jsp", param);

        // Any result code other than "9000" throws a generic Exception before the database is
        // opened.
        if ("9000" .equals(res.getResCode())) {
            JSONArray data = res.getData().getJSONArray("items");

            SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();

            // One transaction covers every champion and the timestamp. Any exception, whether the
            // rethrown SQLException or a JSONException from parsing, skips
            // setTransactionSuccessful, so endTransaction rolls all of it back.
            try {
                db.beginTransaction();

                for(int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    // getJSONArray throws when STRONG or WEAK is missing, which fails the whole
                    // sync.
                    JSONArray strongArray = json.getJSONArray("STRONG");
                    JSONArray weakArray = json.getJSONArray("WEAK");

                    Counter counter = new Counter(res.getRegion(), res.getLocale(), json);

                    for(int j = 0; j < strongArray.length(); j++) {
                        CounterItem item = new CounterItem(
                                res.getRegion(), res.getLocale(), counter.championId, "Strong",
                                strongArray.getJSONObject(j));
                        counter.strongItems.add(item);
                    }
                    for(int j = 0; j < weakArray.length(); j++) {
                        CounterItem item = new CounterItem(
                                res.getRegion(), res.getLocale(), counter.championId, "Weak",
                                weakArray.getJSONObject(j));
                        counter.weakItems.add(item);
                    }

                    saveCounter(db, context, counter);

                    // Keeps the largest timestamp seen. For example, a stored 100 with counters at
                    // 120 and 150 saves 150. An empty items array saves the old value again.
                    timestamp = Math.max(timestamp, counter.timestamp);
                }
                // 동기화 시간 저장
                Timestamps.saveTimestamp(db, context, 18, timestamp);
                db.setTransactionSuccessful();
            } catch(SQLException e) {
                throw e;
            } finally {
                db.endTransaction();
            }
        } else
            throw new Exception("Counter Data Sync Failed.");

        return sync;
    }

}
