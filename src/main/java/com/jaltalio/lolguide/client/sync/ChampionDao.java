/*
 * Reads and writes the champion table for the saved region and locale, and pulls champion updates
 * from the server in batches. syncChampions loops: it reads the stamp stored under key 1 and posts
 * it. For each returned item it hands the passive, four spell and portrait image names to
 * ResourceDownloader, saves the champion and its skins, and raises the local stamp to the newest
 * item stamp. Each batch, together with its stamp, is one transaction. The loop ends when a batch
 * is short or the stamp reaches the server's, and a change is then broadcast. queryChampions and
 * getChampion read back through the content resolver, filtered by the saved region and locale.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.ChampionUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChampionDao {

    /**
     * Projection for list queries. It leaves out champion_json, so champions built from these rows
     * have json set to null.
     */
    private static final String[] championColumns = new String[]{
            "champion_region",
            "champion_locale",
            "champion_id",
            "champion_key",
            "champion_name",
            "champion_title",
            "champion_price_rp",
            "champion_price_ip",
            "champion_image",
            "champion_tag",
            "champion_timestamp",
    };

    /**
     * Returns false only when the replace-insert fails. The delete matches the saved region and
     * locale rather than the ones stored on the champion, and that branch sends no change
     * notification.
     */
    public static boolean saveChampion(SQLiteDatabase db, Context context, Champion champion) {
        if (champion.deleted) {
            db.delete(
                    "champion",
                    "champion_region=? AND champion_locale=? AND champion_id=?",
                    new String[]{
                            AppHelper.getSavedRegion(context),
                            AppHelper.getSavedLocale(context),
                            champion.championId,
                    });
        } else {
            if (db.insertWithOnConflict("champion", null, champion.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) > -1) {
                context.getContentResolver().notifyChange(ChampionUri.CONTENT_URI, null);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * All filters are joined with AND and their values are bound as arguments. named matches any
     * substring of the name. tag is wrapped as %|tag|%, so tag Mage matches "|Mage||Support|" but
     * not "|Mages|". includeBookmarked keeps only ids bookmarked under the type "Champion".
     */
    public static ArrayList queryChampions(Context context, String named, String tag, String sortColumn, String sortOrder, boolean includeBookmarked) {
        ArrayList list = new ArrayList();
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        StringBuffer where = new StringBuffer();
        where.append("champion_region").append("=?");
        where.append(" AND ").append("champion_locale").append("=?");
        ArrayList<String> whereArgs = new ArrayList<>();
        whereArgs.add(region);
        whereArgs.add(locale);
        if (StringUtils.isNotBlank(named)) {
            where.append(" AND ").append("champion_name").append(" LIKE ?");
            whereArgs.add("%" + named + "%");
        }
        if (StringUtils.isNotBlank(tag)) {
            where.append(" AND ").append("champion_tag").append(" LIKE ?");
            whereArgs.add("%|" + tag + "|%");
        }
        if (includeBookmarked) {
            where.append(" AND ").append("champion_id").append(" IN (SELECT ").append("bookmark_id")
                    .append(" FROM ").append("bookmark").append(" WHERE ").append("bookmark_type").append("=?)");
            whereArgs.add("Champion");
        }
        // Ordering applies only when both column and direction are non-blank. They are
        // concatenated into the SQL rather than bound, so the caller must pass a column name and a
        // direction such as ASC or DESC.
        String orderStatement = null;
        if (StringUtils.isNotBlank(sortColumn) && StringUtils.isNotBlank(sortOrder)) {
            orderStatement = new StringBuilder().append(sortColumn).append(" ").append(sortOrder).toString();
        }
        Cursor cursor = context.getContentResolver().query(
                ChampionUri.CONTENT_URI, championColumns, where.toString(),
                whereArgs.toArray(new String[whereArgs.size()]), orderStatement);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Rows come from the reduced projection, so each Champion here has a null
                    // json.
                    list.add(new Champion(cursor));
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

    /**
     * Returns null when no row matches or the query fails; only the first matching row is read.
     */
    public static Champion getChampion(Context context, String championId) {
        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);
        Champion retValue = null;
        Cursor cursor = context.getContentResolver().query(
                ChampionUri.CONTENT_URI,
                DBContract.DEFAULT_PROJECTION,
                "champion_region=? AND champion_locale=? AND champion_id=?",
                new String[]{
                        region, locale, championId
                },
                "champion_name ASC");
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    retValue = new Champion(cursor);
                }
            }
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retValue;
    }

    public static boolean syncChampions(Context context, DataSyncTask task, long serverTSTAMP) {
        try {
            SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();
            // Each pass rereads the stamp saved by the previous batch, so the next request starts
            // from where the last committed batch ended.
            while (true) {
                long champTSTAMP = Timestamps.getTimestamp(context, 1);
                // Only the first pass can reach the false branch: a later pass starts only when
                // the previous batch stayed below the server stamp, since a batch that reached it
                // has already returned true.
                if (champTSTAMP < serverTSTAMP) {
                    task.publishMessage(context.getResources().getString(R.string.data_sync_type_champion));
                    Map params = new HashMap();
                    params.put("TSTAMP", String.valueOf(champTSTAMP));
                    ApiResponse response = ApiRequest.post(context, "http://guide.example/api/championList.jsp", params);
                    // Any code other than "9000" throws. Batches committed earlier in this loop
                    // keep their rows and stamp, so a later sync resumes after them.
                    if ("9000".equals(response.getResCode())) {
                        int count;
                        try {
                            db.beginTransaction();
                            JSONArray items = response.getData().getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                Champion champion = new Champion(response.getRegion(), response.getLocale(), items.getJSONObject(i));
                                // The nested JSON is reparsed here because the Champion object
                                // keeps only the image name and tags as fields.
                                JSONObject championJson = new JSONObject(champion.json);
                                JSONObject passive = championJson.optJSONObject("passive");
                                JSONArray spellsArr = championJson.optJSONArray("spells");
                                // These calls are wrapped so that a missing passive, fewer than
                                // four spells or a missing spells array only logs an error and the
                                // champion is still saved. A deleted champion goes through
                                // isDownloadEnabled and any other through canDownload, with type 2
                                // for the passive, 3 for each spell and 1 for the portrait.
                                try {
                                    if (champion.deleted) {
                                        ResourceDownloader.isDownloadEnabled(context, 2, passive.getJSONObject("image").getString("full"));
                                        ResourceDownloader.isDownloadEnabled(context, 3, spellsArr.getJSONObject(0).getJSONObject("image").getString("full"));
                                        ResourceDownloader.isDownloadEnabled(context, 3, spellsArr.getJSONObject(1).getJSONObject("image").getString("full"));
                                        ResourceDownloader.isDownloadEnabled(context, 3, spellsArr.getJSONObject(2).getJSONObject("image").getString("full"));
                                        ResourceDownloader.isDownloadEnabled(context, 3, spellsArr.getJSONObject(3).getJSONObject("image").getString("full"));
                                        ResourceDownloader.isDownloadEnabled(context, 1, champion.image);
                                    } else {
                                        ResourceDownloader.canDownload(context, 2, passive.getJSONObject("image").getString("full"));
                                        ResourceDownloader.canDownload(context, 3, spellsArr.getJSONObject(0).getJSONObject("image").getString("full"));
                                        ResourceDownloader.canDownload(context, 3, spellsArr.getJSONObject(1).getJSONObject("image").getString("full"));
                                        ResourceDownloader.canDownload(context, 3, spellsArr.getJSONObject(2).getJSONObject("image").getString("full"));
                                        ResourceDownloader.canDownload(context, 3, spellsArr.getJSONObject(3).getJSONObject("image").getString("full"));
                                        ResourceDownloader.canDownload(context, 1, champion.image);
                                    }
                                } catch (Exception e) {
                                    Logger.error("PerfectLolGuide", e);
                                }
                                saveChampion(db, context, champion);
                                // The stamp only moves forward: with a stored 100 and items
                                // stamped 150 then 120, it ends at 150.
                                champTSTAMP = Math.max(champTSTAMP, champion.timestamp);

                                // Skins are saved for every item that has a skins array, including
                                // items flagged deleted.
                                JSONArray skinsArr = championJson.optJSONArray("skins");
                                if (skinsArr != null) {
                                    for (int s = 0; s < skinsArr.length(); s++) {
                                        ChampionSkin championSkin = new ChampionSkin(response.getRegion(), response.getLocale(), champion.championId, skinsArr.getJSONObject(s));
                                        ChampionSkinDao.saveChampionSkin(db, context, championSkin);
                                    }
                                }
                            }
                            // Saved in the same transaction as the rows, so the stamp and the
                            // champions commit or roll back together.
                            Timestamps.saveTimestamp(db, context, 1, champTSTAMP);
                            db.setTransactionSuccessful();
                            count = items.length();
                        } catch (SQLException e) {
                            throw e;
                        } finally {
                            db.endTransaction();
                        }
                        // a batch of fewer than 10 items, or one reaching the server's stamp, ends the sync; otherwise the next batch is fetched
                        if (count < 10 || champTSTAMP >= serverTSTAMP) {
                            // Broadcast once, after the final batch has committed.
                            context.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION"));
                            return true;
                        }
                    } else {
                        throw new Exception("Champion Data Sync Failed.");
                    }
                } else {
                    return false;
                }
            }
        } catch (Throwable throwable) {
            // Checked exceptions from JSON parsing or the request reach the caller with their
            // original type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat this throw as unchecked, and the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
