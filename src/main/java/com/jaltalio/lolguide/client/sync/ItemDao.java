/*
 * Stores and looks up game items in the local database for the saved region and locale. syncItems
 * fetches items changed or deleted since the stored item timestamp, writes them through saveItem
 * inside one transaction and records the newest timestamp. The query methods read back through the
 * item content provider, using parameterized WHERE clauses built in a StringBuffer. getItem and
 * queryItems then replace names and texts with alias rows for the current locale.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.ItemContract;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDao {

    /**
     * Projection for the list queries; getItem uses DBContract.DEFAULT_PROJECTION instead and is
     * the only method here that reads the item's json.
     */
    private final static String[] ITEM_COLUMNS = new String[]{
        "item_region", "item_locale", "item_id",
        "item_name", "item_plaintext", "item_gold_total",
        "item_in_store", "item_image", "item_unusable_map",
        "item_tag", "item_colloq", "item_fromItem",
        "item_timestamp"
    };


    /**
     * Returns false only when the insert reports -1; a delete always counts as success, and
     * syncItems ignores the result. Deletion matches by the saved region and locale, while an
     * insert writes the region and locale the item itself carries.
     */
    public static boolean saveItem(SQLiteDatabase db, Context context, GameItem item) {
        boolean result = true;
        if (item.deleted) {
            final String where = "item_region=? AND item_locale=? AND item_id=?";
            final String[] whereArgs = new String[]{AppHelper.getSavedRegion(context), AppHelper.getSavedLocale(context), item.id};

            // 삭제 처리.
            db.delete("item", where, whereArgs);
        } else {
            ContentValues values = item.toContentValues();

            // insert or update
            if (db.insertWithOnConflict("item", null, values, SQLiteDatabase.CONFLICT_REPLACE) > -1) {
                // Observers of the item URI are notified only after a successful insert or
                // replace; the delete branch sends no notification.
                context.getContentResolver().notifyChange(ItemContract.CONTENT_URI, null);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Every element of itemIds must be a String, or the cast throws. An empty list builds
     * "item_id IN ()", which SQLite accepts and which matches no rows.
     */
    public static ArrayList getItemsByIds(Context context, ArrayList itemIds) {
        ArrayList result = new ArrayList();

        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer query = new StringBuffer();
        query.append("item_region=?");
        query.append(" AND item_locale=?");

        ArrayList<String> args = new ArrayList<String>();
        args.add(region);
        args.add(locale);

        query.append(" AND item_id IN (");

        // One placeholder per id, joined by commas: ids ["1001", "3006"] give "item_region=? AND
        // item_locale=? AND item_id IN (?, ?)" with args [region, locale, "1001", "3006"].
        for (int i = 0; i < itemIds.size(); i++) {
            if (i > 0) {
                query.append(", ");
            }
            query.append("?");
            args.add((String) itemIds.get(i));
        }

        query.append(")");

        // No sort order is given, so rows do not follow the order of itemIds. No alias names are
        // applied here.
        Cursor c = context.getContentResolver().query(ItemContract.CONTENT_URI,
                ITEM_COLUMNS,
                query.toString(),
                args.toArray(new String[args.size()]),
                null);

        if (c != null) {
            try {
                // An error while reading rows is logged and the items read so far are returned;
                // the cursor is closed in every case.
                while (c.moveToNext()) {
                    result.add(new GameItem(c));
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                c.close();
                c = null;
            }
        }

        return result;
    }

    public static GameItem getItem(Context context, String itemId) {
        GameItem result = null;

        String[] args = {AppHelper.getSavedRegion(context), AppHelper.getSavedLocale(context), itemId};

        Cursor c = context.getContentResolver().query(ItemContract.CONTENT_URI,
                DBContract.DEFAULT_PROJECTION,
                "item_region=? AND item_locale=? AND item_id=?",
                args,
                "item_name ASC");

        if (c != null) {
            try {
                // Only the first matching row is used, taken in name order.
                if (c.moveToNext()) {
                    result = new GameItem(c);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                c.close();
                c = null;
            }
        }

        if (result != null) {
            // 다국어 항목.
            ArrayList<Alias> aliases = AliasSync.listAliases(context, "ITEM", result.id);

            if (aliases != null) {
                for (Alias alias : aliases) {
                    if ("name".equals(alias.field)) {
                        result.name = alias.value;
                    } else if ("plaintext".equals(alias.field)) {
                        result.plaintext = alias.value;
                    } else if ("description".equals(alias.field)) {
                        // 아이템 상세 설명(JSON) 다국어 적용.
                        try {
                            // The description alias is merged into the item's JSON text rather
                            // than into a field; if that text cannot be parsed, the error is
                            // logged and the other overrides still apply.
                            JSONObject json = new JSONObject(result.json);
                            json.put("description", alias.value);

                            result.json = json.toString();
                        } catch (JSONException e) {
                            Logger.error("PerfectLolGuide", e);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 아이템 검색.
     *
     * @param context
     * @param name      아이템 이름.
     * @param tagList   아이템 태그.
     * @param notTagMap 제외 맵 코드.
     * @return 아이템 목록.
     */
    public static ArrayList queryItems(Context context, String name, ArrayList tagList, String notTagMap) {
        ArrayList result = new ArrayList();

        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer query = new StringBuffer();
        query.append("item_region=?");
        query.append(" AND item_locale=?");

        ArrayList<String> args = new ArrayList<String>();
        args.add(region);
        args.add(locale);

        // A blank name adds no text filter. Otherwise an item matches if its name or colloq
        // contains the text, or if an alias row of type ITEM and field name for the saved region
        // and locale contains it. The text goes inside LIKE, so % and _ in it act as wildcards.
        if (StringUtils.isNotBlank(name)) {
            // 아이템 이름 또는 약어.
            query.append(" AND (");
            query.append("item_name LIKE ?");
            query.append(" OR ");
            query.append("item_colloq LIKE ?");

            // 현재 언어로 다국어 명칭.
            query.append(" OR ");
            query.append("item_id IN (");
            query.append("SELECT alias_key");
            query.append(" FROM alias");
            query.append(" WHERE alias_region=?");
            query.append(" AND alias_locale=?");
            query.append(" AND alias_type=?");
            query.append(" AND alias_field=?");
            query.append(" AND alias_value LIKE ?");
            query.append(")");

            query.append(")");

            // Arguments must be added in placeholder order: two name patterns, then region,
            // locale, "ITEM", "name" and the pattern for the sub-select.
            args.add("%" + name + "%");
            args.add("%" + name + "%");

            args.add(region);
            args.add(locale);
            args.add("ITEM");
            args.add("name");
            args.add("%" + name + "%");
        }

        // Only items with item_in_store equal to 1 are returned, whatever the other filters.
        query.append(" AND item_in_store=?");
        args.add(String.valueOf(1)); // TRUE

        if (tagList != null && tagList.size() > 0) {
            query.append(" AND (");

            // Tags are ANDed, so an item must carry every given tag. Each tag becomes a
            // pipe-delimited pattern, so "Boots" matches a value containing "|Boots|" but not
            // "|SpeedBoots|".
            for (int i = 0; i < tagList.size(); i++) {
                if (i > 0) {
                    query.append(" AND ");
                }
                query.append("item_tag LIKE ?");
                args.add("%|" + (String) tagList.get(i) + "|%");
            }

            query.append(")");
        }

        if (StringUtils.isNotBlank(notTagMap)) {
            // Excludes items whose unusable-map value contains the given code between pipes; a
            // blank code excludes nothing.
            query.append(" AND item_unusable_map NOT LIKE ?");
            args.add("%|" + notTagMap + "|%");
        }

        Cursor c = context.getContentResolver().query(ItemContract.CONTENT_URI,
                ITEM_COLUMNS,
                query.toString(),
                args.toArray(new String[args.size()]),
                "item_gold_total ASC");

        ArrayList<String> itemKeys = new ArrayList<String>();

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    GameItem item = new GameItem(c);
                    result.add(item);
                    itemKeys.add(item.id);
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                c.close();
                c = null;
            }
        }

        // 다국어 정보 사용.
        HashMap<String, ArrayList<Alias>> aliasMap = AliasSync.aliasesByKey(context, "ITEM", itemKeys);

        for (GameItem itemBean : (ArrayList<GameItem>) result) {
            ArrayList<Alias> aliases = aliasMap.get(itemBean.id);
            if (aliases != null) {
                for (Alias alias : aliases) {
                    if ("name".equals(alias.field)) {
                        itemBean.name = alias.value;
                    } else if ("plaintext".equals(alias.field)) {
                        itemBean.plaintext = alias.value;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 특정 아이템으로 만들 수 있는 아이템 목록.
     *
     * @param context
     * @param itemId    selectedItem.id
     * @param unusedMap map code
     * @return 리스트
     */
    public static ArrayList getItemsByFromItem(Context context, String itemId, String unusedMap) {
        ArrayList result = new ArrayList();

        String region = AppHelper.getSavedRegion(context);
        String locale = AppHelper.getSavedLocale(context);

        StringBuffer query = new StringBuffer();
        query.append("item_region=?");
        query.append(" AND item_locale=?");

        ArrayList<String> args = new ArrayList<String>();
        args.add(region);
        args.add(locale);

        // Selects items whose item_fromItem value lists itemId between pipes. The same optional
        // map exclusion as queryItems applies, rows are ordered by total gold, and aliases are not
        // applied.
        query.append(" AND item_fromItem LIKE ?");
        args.add("%|" + itemId + "|%");

        if (StringUtils.isNotBlank(unusedMap)) {
            query.append(" AND item_unusable_map NOT LIKE ?");
            args.add("%|" + unusedMap + "|%");
        }

        Cursor c = context.getContentResolver().query(ItemContract.CONTENT_URI,
                ITEM_COLUMNS,
                query.toString(),
                args.toArray(new String[args.size()]),
                "item_gold_total ASC");

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.add(new GameItem(c));
                }
            } catch (Exception e) {
                Logger.error("PerfectLolGuide", e);
            } finally {
                c.close();
                c = null;
            }
        }

        return result;
    }

    /**
     * 서버로 부터 변경, 삭제된 아이템 데이터를 수신하여 동기화를 수행한다.
     *
     * @param context 컨텍스트.
     * @param task    진행 상태 UI 갱신을 위한 AsyncTask 객체.
     * @param stamp   최신 동기화 타임스탬프.
     */
    public static boolean syncItems(Context context, DataSyncTask task, long stamp) throws Exception {
        boolean result = false;

        // The locally stored item timestamp. A server stamp that is not newer means items are
        // current, and the method returns false without contacting the server.
        long currentStamp = Timestamps.getTimestamp(context, 2);
        if (currentStamp < stamp) {
            // 서버로 부터 최신 아이템 데이터를 수신해야 함.
            task.publishMessage(context.getResources().getString(R.string.data_sync_type_item));

            Map<String, String> apiParam = new HashMap<String, String>();
            // The request carries the local stamp, not the server stamp passed in.
            apiParam.put("TSTAMP", String.valueOf(currentStamp));

            ApiResponse response = ApiRequest.post(context, "http://guide.example/api/itemList.jsp", apiParam);

            // Any response code other than "9000" throws, which ends the whole DataSyncTask run as
            // a failure.
            if ("9000".equals(response.getResCode())) {
                JSONObject jsonObject = response.getData();
                JSONArray itemsJsonArray = jsonObject.getJSONArray("items");

                SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();

                try {
                    // All item writes and the new timestamp commit together. Any exception,
                    // including a JSONException from a malformed item, leaves the transaction
                    // unmarked, so endTransaction rolls everything back and the stamp stays
                    // unchanged.
                    db.beginTransaction();
                    // Starts at the local stamp so the recorded value never goes backwards: local
                    // 100 with items stamped 120 and 110 records 120.
                    long maxStamp = currentStamp;

                    for (int i = 0; i < itemsJsonArray.length(); i++) {
                        JSONObject itemJson = itemsJsonArray.getJSONObject(i);

                        GameItem item = new GameItem(response.getRegion(), response.getLocale(), itemJson);

                        // image resource of deleted / updated item
                        try {

                            if (item.deleted) {
                                ResourceDownloader.isDownloadEnabled(context, 4, item.image);
                            } else {
                                ResourceDownloader.canDownload(context, 4, item.image);
                            }
                        } catch (Exception e) {
                            Logger.error("PerfectLolGuide", e);
                        }

                        saveItem(db, context, item);

                        maxStamp = Math.max(maxStamp, item.timestamp);
                    }
                    // 동기화 타임스탬프 기록.
                    Timestamps.saveTimestamp(db, context, 2, maxStamp);

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    throw e;
                } finally {
                    db.endTransaction();
                }

                // Sent only after the transaction has ended. The method then returns true even if
                // some saveItem calls returned false.
                context.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_ITEM"));
                result = true;
            } else {
                throw new Exception("Item Data Sync Failed.");
            }
        }

        return result;
    }
}
