/*
 * Synchronises summoner spells for the saved region and locale and lists them back.
 * syncSummonerSpells skips all work when the stored watermark is not older than the server's.
 * Otherwise it posts the watermark and turns each returned item into a SummonerSpell. It passes
 * each spell's image to ResourceDownloader, then stores or deletes the spell through
 * saveSummonerSpell, inside one transaction together with the new watermark. listSummonerSpells
 * reads the rows through the content resolver, oldest timestamp first.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.DBContract;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.SummonerSpellUri;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class SummonerSpellSync {
	private static final String TAG = "PerfectLolGuide";
	
	/**
	 * Deletion matches on the saved region and locale from AppHelper plus the spell id. Any other
	 * spell is written with CONFLICT_REPLACE. Returns false only when that insert reports -1.
	 */
	public static boolean saveSummonerSpell(SQLiteDatabase db, Context c, SummonerSpell spell) {
		boolean ret = true;
		if(spell.deleted) {
			StringBuffer selection = new StringBuffer();
			selection.append("summoner_region").append("=?");
			selection.append(" AND ").append("summoner_locale").append("=?");
			selection.append(" AND ").append("summoner_id").append("=?");
			String[] selectionArgs = new String[]{
					AppHelper.getSavedRegion(c), AppHelper.getSavedLocale(c), spell.id};
			db.delete("summoner_spell", selection.toString(), selectionArgs);
		} else {
			long res = db.insertWithOnConflict("summoner_spell", null, spell.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			if(res > -1) {
				c.getContentResolver().notifyChange(SummonerSpellUri.CONTENT_URI, null);
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Reading stops at the first row that fails to convert, which is logged, so the list may be
	 * partial.
	 */
	public static ArrayList listSummonerSpells(Context c) {
		ArrayList ret = new ArrayList();

		String region = AppHelper.getSavedRegion(c);
		String locale = AppHelper.getSavedLocale(c);
		
		StringBuffer selection = new StringBuffer();
		selection.append("summoner_region").append("=?");
		selection.append(" AND ").append("summoner_locale").append("=?");
		
		ArrayList selectionArgs = new ArrayList();
		selectionArgs.add(region);
		selectionArgs.add(locale);
		
		Cursor cursor = c.getContentResolver().query(SummonerSpellUri.CONTENT_URI, DBContract.DEFAULT_PROJECTION,
				selection.toString(), (String[])selectionArgs.toArray(new String[selectionArgs.size()]), "summoner_timestamp ASC");
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					ret.add(new SummonerSpell(cursor));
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
	public static boolean syncSummonerSpells(Context c, DataSyncTask t, long serverTimestamp) {
		boolean ret = false;
		
		int key = 3; // summonerSpell
		long localTimestamp = Timestamps.getTimestamp(c, key);
		
		// Returns false without touching the network when nothing is newer.
		if(localTimestamp >= serverTimestamp) {
			return ret;
		} else {
			t.publishMessage(c.getResources().getString(R.string.data_sync_type_summoner_spell));
		}
		
		Map params = new HashMap();
		params.put("TSTAMP", String.valueOf(localTimestamp));
		
		ApiResponse apiRes = ApiRequest.post(c, "http://data-server.example/api/summonerSpellList.jsp", params);
		if("9000".equals(apiRes.getResCode())) {
			JSONArray items = apiRes.getData().getJSONArray("items");
			
			SQLiteDatabase db = LolGuideDatabase.getInstance(c).getWritableDatabase();
			try {
				db.beginTransaction();
				
				for(int i=0; i<items.length(); i++) {
					SummonerSpell spell = new SummonerSpell(apiRes.getRegion(), apiRes.getLocale(), items.getJSONObject(i));
					
					// Download handling is best effort: an exception here is logged and the spell
					// is still saved.
					try {
						if(spell.deleted) {
							ResourceDownloader.isDownloadEnabled(c, 5, spell.image);
						} else {
							ResourceDownloader.canDownload(c, 5, spell.image);
						}
					} catch(Exception e) {
						Logger.error(TAG, e);
					}
					
					saveSummonerSpell(db, c, spell);
					// Keeps the newest item timestamp as the next watermark. With a stored 0 and
					// items at 50 and 70, 70 is saved.
					localTimestamp = Math.max(localTimestamp, spell.timestamp);
				}
				
				Timestamps.saveTimestamp(db, c, key, localTimestamp);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}
			c.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_SUMMONER_SPELL"));
			ret = true;
		} else {
			// A response code other than the expected one throws, via @SneakyThrows, instead of
			// returning false.
			throw new Exception("SummonerSpell Data Sync Failed.");
		}
		
		return ret;
	}
}
