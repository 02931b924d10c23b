/*
 * Replaces the stored free rotation list from the server and answers whether a champion is in it.
 * syncRotation clears the rows for the saved region and locale, then inserts one row per returned
 * id. Both steps share a single transaction with the sync timestamp, and a change intent is
 * broadcast afterwards. hasRotation checks for a matching row through the content resolver.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.RotationUris;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotationSync {

    // 무료 챔피언 회전 목록 전체 삭제
    public static int clearRotation(SQLiteDatabase db, Context context) {
        String[] whereArgs = new String[]{ AppHelper.getSavedRegion(context), AppHelper.getSavedLocale(context) };

        // delete returns a row count of 0 or more, so the change notification goes out on every
        // call, including when no row matched.
        int result = db.delete("rotation", "rotation_region=? AND rotation_locale=?", whereArgs);
        if (result > -1)
            context.getContentResolver().notifyChange(RotationUris.CONTENT_URI, null);

        return result;
    }

    // 무료 챔피언 회전 목록 하나 저장
    public static boolean saveRotation(SQLiteDatabase db, Context context, RotationItem item) {
        // Returns true and notifies observers when the insert yields a row id; -1 means failure.
        if (db.insertWithOnConflict("rotation", null, item.toContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE) > -1L) {
            context.getContentResolver().notifyChange(RotationUris.CONTENT_URI, null);
            return true;
        }
        return false;
    }

    // 무료 챔피언에 포함되어 있는지 확인
    public static boolean hasRotation(Context context, String championId) {
        // True only if at least one row matches. A cursor error is logged and reads as false.
        boolean rotation = false;

        String[] selectionArgs = new String[] {
                AppHelper.getSavedRegion(context),
                AppHelper.getSavedLocale(context),
                championId };

        Cursor c = context.getContentResolver().query(
                RotationUris.CONTENT_URI,
                DBContract.DEFAULT_PROJECTION,
                "rotation_region=? AND rotation_locale=? AND rotation_champion_id=?",
                selectionArgs, null);
        if (c != null)
            try {
                if (c.moveToNext())
                    rotation = true;
            } catch(Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                c.close();
            }

        return rotation;
    }

    // 무료 챔피언 목록 동기화
    public static boolean syncRotation(Context context, DataSyncTask task, long lastUpdateTime) throws Exception {
        boolean sync = false;

        Resources resource = context.getResources();
        // Returns false without a request when the timestamp stored under key 8 is already at or
        // past lastUpdateTime.
        long timestamp = Timestamps.getTimestamp(context, 8);

        if(timestamp >= lastUpdateTime)
            return sync;

        task.publishMessage(resource.getString(R.string.data_sync_type_free_rotation));

        final Map<String, String> param = new HashMap<String, String>();
        param.put("TSTAMP", String.valueOf(timestamp));

        ApiResponse res = ApiRequest.post(context, "http://guide.example/api/freeRotationList.jsp", param);

        if ("9000" .equals(res.getResCode())) {
            JSONArray data = res.getData().getJSONArray("items");

            SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();

            try {
                db.beginTransaction();

                // The old list is cleared only when the server sent at least one id. An empty
                // items array keeps the previous rotation while still saving the new timestamp.
                if(data.length() > 0)
                    clearRotation(db, context);

                for(int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    // Each row takes the response's region and locale, while the clear used the
                    // saved ones.
                    saveRotation(db, context, new RotationItem(res.getRegion(), res.getLocale(), json));
                }
                // 동기화 시간 저장
                Timestamps.saveTimestamp(db, context, 8, lastUpdateTime);
                db.setTransactionSuccessful();
            } catch(SQLException e) {
                throw e;
            } finally {
                db.endTransaction();
            }

            sync = true;

            // Sent only when no exception occurred, after endTransaction has committed, so
            // receivers that read the table see the new list.
            context.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_FREE_ROTATION"));
        } else
            throw new Exception("Free Rotation Data Sync Failed."  + "-" + res.getResCode());

        return sync;
    }
}
