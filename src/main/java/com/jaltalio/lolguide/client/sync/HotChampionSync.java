/*
 * Syncs the hot champion header and its item list for the saved region and locale, and reads the
 * header back. syncHotChampion fetches one response and sorts its items into POP and WIN lists. It
 * then saves all of it through saveHotChampion, in one transaction together with the sync
 * timestamp. loadHotChampion returns only the header row, with empty lists.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.HotChampionItemUris;
import com.jaltalio.lolguide.client.provider.HotChampionUris;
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

public class HotChampionSync {

	// 주목받는 챔피언 데이터 저장
	public static boolean saveHotChampion(SQLiteDatabase db, Context context, HotChampion champion) {
		// The header row is written first; if that fails, the method returns false before old
		// items are deleted. After that, all item rows for the saved region and locale are
		// replaced. The method returns false at the first failed insert, leaving later items
		// unwritten, and each successful item insert sends its own change notification.
		if(db.insertWithOnConflict("hot_champion", null, champion.toContentValues(),
						SQLiteDatabase.CONFLICT_REPLACE) > -1L)
			context.getContentResolver().notifyChange(HotChampionUris.CONTENT_URI, null);
		else
			return false;

		// 기존 것 삭제
		String where = "hot_champion_item_region=? AND hot_champion_item_locale=?";
		String[] whereArgs = new String[] { AppHelper.getSavedRegion(context),
						AppHelper.getSavedLocale(context) };
		db.delete("hot_champion_item", where, whereArgs);

		for(HotChampionItem item : (ArrayList<HotChampionItem>)champion.popItems) {
			if (db.insertWithOnConflict("hot_champion_item", null, item.toContentValues(),
							SQLiteDatabase.CONFLICT_REPLACE) > -1L)
				context.getContentResolver().notifyChange(HotChampionItemUris.CONTENT_URI, null);
			else
				return false;
		}
		for(HotChampionItem item : (ArrayList<HotChampionItem>)champion.winItems) {
			if (db.insertWithOnConflict("hot_champion_item", null, item.toContentValues(),
							SQLiteDatabase.CONFLICT_REPLACE) > -1L)
				context.getContentResolver().notifyChange(HotChampionItemUris.CONTENT_URI, null);
			else
				return false;
		}

		return true;
	}

	// 주목받는 챔피언 데이터 획득
	public static HotChampion loadHotChampion(Context context) {
		// Returns null when no header row exists or reading it throws. popItems and winItems come
		// back empty because only the header is read.
		HotChampion champion = null;

		String[] selectionArgs = new String[] { AppHelper.getSavedRegion(context),
				AppHelper.getSavedLocale(context) };

		Cursor c = context.getContentResolver().query(
				HotChampionUris.CONTENT_URI,
				DBContract.DEFAULT_PROJECTION,
				"hot_champion_region=? AND hot_champion_locale=?",
				selectionArgs, null);

		if (c != null)
			try {
				if (c.moveToNext())
					champion = new HotChampion(c);
			} catch(Exception e) {
				Logger.error("PerfectLolGuide", e);
			} finally {
				c.close();
			}

		return champion;
	}

	// 주목받는 챔피언 데이터 동기화
	public static boolean syncHotChampion(Context context, DataSyncTask task, long lastUpdateTime) throws Exception {
		// Returns false without a request when the timestamp stored under key 16 is already at or
		// past lastUpdateTime.
		boolean sync = false;

		Resources resource = context.getResources();
		long timestamp = Timestamps.getTimestamp(context, 16);

		if(timestamp >= lastUpdateTime)
			return sync;

		task.publishMessage(resource.getString(R.string.data_sync_type_hot_champion));

		final Map<String, String> param = new HashMap<String, String>();
		param.put("TSTAMP", String.valueOf(timestamp));

		ApiResponse res = ApiRequest.post(context, "http://guide.example/api/hotChampionList.jsp", param);

		// A code other than "9000" throws before the database is touched.
		if ("9000" .equals(res.getResCode())) {
			JSONObject json = res.getData();

			// The header fields and the items array are read from the same data object.
			HotChampion champion = new HotChampion(res.getRegion(), res.getLocale(), json);

			JSONArray jsonArr = json.getJSONArray("items");

			for(int i = 0; i < jsonArr.length(); i++) {
				JSONObject chObj = jsonArr.getJSONObject(i);
				HotChampionItem item = new HotChampionItem(res.getRegion(), res.getLocale(), chObj);
				// Items typed neither POP nor WIN are dropped.
				if("POP".equals(item.type))
					champion.popItems.add(item);
				else if("WIN".equals(item.type))
					champion.winItems.add(item);
			}

			SQLiteDatabase db = LolGuideDatabase.getInstance(context).getWritableDatabase();

			// The saved timestamp is lastUpdateTime itself, not a value from the response, so a
			// later call with the same lastUpdateTime returns false at once. Header, items and
			// timestamp commit or roll back together.
			try {
				db.beginTransaction();

				saveHotChampion(db, context, champion);

				// 동기화 시간 저장
				Timestamps.saveTimestamp(db, context, 16, lastUpdateTime);
				db.setTransactionSuccessful();
			} catch(SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}

			// Reached only after the commit; any exception propagates instead.
			sync = true;
		} else
			throw new Exception("Hot Champion Data Sync Failed.");

		return sync;
	}

}
