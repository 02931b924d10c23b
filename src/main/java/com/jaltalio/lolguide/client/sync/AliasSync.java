/*
 * Keeps the local alias table in step with the server and reads aliases back for the saved region
 * and locale. syncAliases compares the stored alias watermark from Timestamps with the server's,
 * posts it to the alias list endpoint, and applies each returned item through saveAlias inside one
 * transaction that also stores the new watermark. listAliases and aliasesByKey read through the
 * content resolver, which saveAlias signals with notifyChange.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.AliasUri;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class AliasSync {
	private static final String TAG = "PerfectLolGuide";
	
	/**
	 * Applies one server item to an open database. A deletion marker removes the row with the same
	 * alias_seq; anything else is written with CONFLICT_REPLACE, so a row clashing on a unique
	 * constraint is replaced rather than duplicated. Returns false only when the insert reports
	 * -1, and a delete that matches no row still returns true.
	 */
	public static boolean saveAlias(SQLiteDatabase db, Context c, Alias alias) {
		boolean ret = true;
		
		if(alias.deleted) {
			String selection = "alias_seq=?";
			String[] selectionArgs = new String[]{
					String.valueOf(alias.seq)};
			db.delete("alias", selection, selectionArgs);
		} else {
			long res = db.insertWithOnConflict("alias", null, alias.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			if(res > -1) {
				c.getContentResolver().notifyChange(AliasUri.CONTENT_URI, null);
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the aliases for one type and key in the saved region and locale. A row that fails to
	 * convert is logged and ends the loop, so the list may hold only the rows read before it.
	 */
	public static ArrayList listAliases(Context c, String type, String orgValue) {
		ArrayList ret = new ArrayList();
		
		String region = AppHelper.getSavedRegion(c);
		String locale = AppHelper.getSavedLocale(c);
		
		StringBuffer selection = new StringBuffer();
		selection.append("alias_region").append("=?");
		selection.append(" AND ").append("alias_locale").append("=?");
		selection.append(" AND ").append("alias_type").append("=?");
		selection.append(" AND ").append("alias_key").append("=?");
		
		ArrayList selectionArgs = new ArrayList();
		selectionArgs.add(region);
		selectionArgs.add(locale);
		selectionArgs.add(type);
		selectionArgs.add(orgValue);
		
		Cursor cursor = c.getContentResolver().query(AliasUri.CONTENT_URI, DBContract.DEFAULT_PROJECTION,
				selection.toString(), (String[])selectionArgs.toArray(new String[selectionArgs.size()]), null);
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					ret.add(new Alias(cursor));
				}
			} catch (Exception e) {
				Logger.error(TAG, e);
			} finally {
				cursor.close();
			}
		}
		return ret;
	}
	
	/**
	 * Groups aliases of one type by alias_key. With orgValueList ["a","b"], the filter ends in
	 * "alias_key IN (?,?)" and the arguments are region, locale, type, "a", "b". With null, there
	 * is no key filter and every key of that type comes back. Keys with no rows are absent from
	 * the map.
	 */
	public static HashMap aliasesByKey(Context c, String type, List orgValueList) {
		String region = AppHelper.getSavedRegion(c);
		String locale = AppHelper.getSavedLocale(c);
		
		StringBuffer selection = new StringBuffer();
		selection.append("alias_region").append("=?");
		selection.append(" AND ").append("alias_locale").append("=?");
		selection.append(" AND ").append("alias_type").append("=?");
		
		if(orgValueList!=null) {
			selection.append(" AND ").append("alias_key").append(" IN (");
			for(int i=0; i<orgValueList.size(); i++) {
				if(i>0) selection.append(",");
				selection.append("?");
			}
			selection.append(")");
		}
		
		ArrayList selectionArgs = new ArrayList();
		selectionArgs.add(region);
		selectionArgs.add(locale);
		selectionArgs.add(type);
		
		if(orgValueList!=null) {
			for(String org : (List<String>)orgValueList) {
				selectionArgs.add(org);
			}
		}
		
		Cursor cursor = c.getContentResolver().query(AliasUri.CONTENT_URI, DBContract.DEFAULT_PROJECTION,
				selection.toString(), (String[])selectionArgs.toArray(new String[selectionArgs.size()]), null);
		
		HashMap ret = new HashMap();
		
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					Alias alias = new Alias(cursor);
					ArrayList list = (ArrayList)ret.get(alias.key);
					if(list == null) {
						list = new ArrayList();
						ret.put(alias.key, list);
					}
					list.add(alias);
				}
			} catch (Exception e) {
				Logger.error(TAG, e);
			} finally {
				cursor.close();
			}
		}
		return ret;
	}
	
	@SneakyThrows
	public static boolean syncAliases(Context c, DataSyncTask t, long serverTimestamp) {
		boolean ret = false;
		
		int key = 13; // alias
		long localTimestamp = Timestamps.getTimestamp(c, key);
		
		// Nothing is newer on the server, so this returns false without any network call.
		if(localTimestamp >= serverTimestamp) {
			return ret;
		} else {
			t.publishMessage(c.getResources().getString(R.string.data_sync_type_etc));
		}
		
		Map params = new HashMap();
		params.put("TSTAMP", String.valueOf(localTimestamp));
		
		ApiResponse apiRes = ApiRequest.post(c, "http://data-server.example/api/aliasList.jsp", params);
		// Any other response code throws, which @SneakyThrows lets escape without a throws clause.
		if("9000".equals(apiRes.getResCode())) {
			JSONArray items = apiRes.getData().getJSONArray("items");
			
			SQLiteDatabase db = LolGuideDatabase.getInstance(c).getWritableDatabase();
			try {
				db.beginTransaction();
				
				for(int i=0; i<items.length(); i++) {
					Alias alias = new Alias(apiRes.getRegion(), apiRes.getLocale(), items.getJSONObject(i));
					saveAlias(db, c, alias);
					// The watermark becomes the newest item timestamp seen. For example, a stored
					// 100 with items at 120 and 90 ends as 120, which the next run posts as
					// TSTAMP.
					localTimestamp = Math.max(localTimestamp, alias.timestamp);
				}
				
				Timestamps.saveTimestamp(db, c, key, localTimestamp);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				// If anything threw before setTransactionSuccessful, endTransaction rolls back
				// every item and the watermark together, so a later run retries from the old
				// value.
				db.endTransaction();
			}
			c.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.REFRESH"));
			ret = true;
		} else {
			throw new Exception("Alias Data Sync Failed.");
		}
		
		return ret;
	}
}
