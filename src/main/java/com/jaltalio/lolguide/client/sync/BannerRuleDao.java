/*
 * Keeps a local table of banner rules in step with a server list, and reads the rules for the
 * saved region back out. syncFromServer compares the stamp stored under key 12 with the server's
 * stamp and posts the stored stamp. Inside one transaction it feeds each returned item through
 * saveRule, saves the new stamp, then broadcasts a change. saveRule either deletes a rule flagged
 * deleted or upserts it and notifies observers of the content URI, while loadAll reads through the
 * content resolver rather than the database handle. Checked failures leave syncFromServer
 * unwrapped, through sneakyThrow.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.BannerRuleUri;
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

public class BannerRuleDao {

    /**
     * Returns false only when the replace-insert fails; a delete returns true even when no row
     * matched. The delete matches the saved region rather than a region carried on the rule, and
     * that branch sends no change notification.
     */
    public static boolean saveRule(SQLiteDatabase db, Context context, BannerRule rule) {
        if (rule.deleted) {
            db.delete("banner_rule", "banner_rule_country=? AND banner_rule_id=?", new String[]{AppHelper.getSavedRegion(context), rule.id});
        } else {
            // CONFLICT_REPLACE makes the insert an upsert, so a row that clashes on a unique key
            // is replaced; insertWithOnConflict returns -1 when the insert fails.
            if (db.insertWithOnConflict("banner_rule", null, rule.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) > -1) {
                context.getContentResolver().notifyChange(BannerRuleUri.CONTENT_URI, null);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes rows for every region, not just the saved one, and returns how many were deleted.
     */
    public static int deleteAll(SQLiteDatabase db, Context context) {
        return db.delete("banner_rule", null, null);
    }

    /**
     * Returns only rules for the saved region whose rate is above zero, so a rule with rate 0
     * never appears. A null cursor gives an empty list, and a read error is logged and returns the
     * rules gathered so far.
     */
    public static ArrayList loadAll(Context context) {
        String country = AppHelper.getSavedRegion(context);
        StringBuffer where = new StringBuffer();
        where.append("banner_rule_country").append("=?");
        where.append(" AND ").append("banner_rule_rate").append(">0");
        ArrayList whereArgs = new ArrayList();
        whereArgs.add(country);
        ArrayList<BannerRule> list = new ArrayList<BannerRule>();
        // No sort order is passed, so rules come back in whatever order the provider yields.
        Cursor cursor = context.getContentResolver().query(
                BannerRuleUri.CONTENT_URI,
                DBContract.DEFAULT_PROJECTION,
                where.toString(),
                (String[]) whereArgs.toArray(new String[whereArgs.size()]),
                null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new BannerRule(cursor));
                }
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public static boolean syncFromServer(Context context, DataSyncTask task, long serverTSTAMP) {
        try {
            long bannerRuleTSTAMP = Timestamps.getTimestamp(context, 12);
            // When the stored stamp already equals or exceeds the server's, nothing is fetched and
            // the method returns false.
            if (bannerRuleTSTAMP < serverTSTAMP) {
                task.publishMessage(context.getResources().getString(R.string.data_sync_type_etc));
                Map params = new HashMap();
                params.put("TSTAMP", String.valueOf(bannerRuleTSTAMP));
                ApiResponse response = ApiRequest.post(context, "http://guide.example/api/ads2List.jsp", params);
                // Only the result code string "9000" counts as success; any other code becomes an
                // exception before anything is written, so the stored stamp stays put.
                if ("9000".equals(response.getResCode())) {
                    final JSONArray items = response.getData().getJSONArray("items");
                    SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();
                    // The rule writes and the new stamp commit together; if any step throws,
                    // endTransaction runs without the success mark and rolls all of them back.
                    try {
                        db.beginTransaction();
                        for (int i = 0; i < items.length(); i++) {
                            saveRule(db, context, new BannerRule(response.getRegion(), items.getJSONObject(i)));
                        }
                        // The stamp is set straight to the server's stamp rather than to the
                        // items' own stamps, so one response is taken to bring the table fully up
                        // to date.
                        Timestamps.saveTimestamp(db, context, 12, serverTSTAMP);
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        throw e;
                    } finally {
                        db.endTransaction();
                    }
                    // Sent only after the transaction has ended, so receivers that reread the
                    // table see the committed rows.
                    context.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_BANNER"));
                    return true;
                } else {
                    throw new Exception("Banner Rule Data Sync Failed.");
                }
            }
            return false;
        } catch (Throwable throwable) {
            // Any throwable, including checked JSON and network exceptions, is rethrown with its
            // original type even though the method declares none.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat this throw as unchecked, and the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so that branch
        // ends visibly.
        throw (T) thrown;
    }
}
