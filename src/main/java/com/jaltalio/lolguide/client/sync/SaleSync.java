/*
 * Mirrors server sale data into three local tables: sale_info headers, plus their sale_champion
 * and sale_skin children linked by the sale sequence. It also answers which running sale covers a
 * champion. syncSales posts the stored watermark and builds a SaleInfo with its champion and skin
 * lists for each item. It then either rewrites the sale through saveSale or removes it through
 * deleteSale, all inside one transaction that also stores the new watermark.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.net.ApiResponse;
import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.provider.SaleChampionUri;
import com.jaltalio.lolguide.client.provider.SaleInfoUri;
import com.jaltalio.lolguide.client.provider.SaleSkinUri;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DataSyncTask;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleSync {
	private static final String TAG = "PerfectLolGuide";
	
	/**
	 * Rewrites a sale. The header row is replaced, then every child row for the sequence is
	 * deleted and reinserted from the object's lists, so children dropped on the server disappear
	 * locally. Returns false at the first insert that reports -1, leaving rows written before it
	 * in place. Each successful insert sends a change notification.
	 */
	public static boolean saveSale(SQLiteDatabase db, Context c, SaleInfo sale) {
		// sale_info
		long ret = db.insertWithOnConflict("sale_info", null, sale.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
		if(ret > -1) {
			c.getContentResolver().notifyChange(SaleInfoUri.CONTENT_URI, null);
		} else {
			return false;
		}
		
		// sale_champion
		db.delete("sale_champion", 
				"sale_champion_sale_seq=?", new String[]{String.valueOf(sale.seq)});
		for(SaleChampion item : (ArrayList<SaleChampion>) sale.champions) {
			ret = db.insertWithOnConflict("sale_champion", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			if(ret > -1) {
				c.getContentResolver().notifyChange(SaleChampionUri.CONTENT_URI, null);
			} else {
				return false;
			}
		}
		
		// sale_skin
		db.delete("sale_skin", 
				"sale_skin_sale_seq=?", new String[]{String.valueOf(sale.seq)});
		for(SaleSkin item : (ArrayList<SaleSkin>) sale.skins) {
			ret = db.insertWithOnConflict("sale_skin", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
			if(ret > -1) {
				c.getContentResolver().notifyChange(SaleSkinUri.CONTENT_URI, null);
			} else {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Removes the children before the header. All three deletes bind the same one-element argument
	 * array, since each filters on the sale sequence. No change notification is sent.
	 */
	public static void deleteSale(SQLiteDatabase db, Context c, int saleSeq) {
		StringBuffer selection = new StringBuffer();
		selection.append("sale_champion_sale_seq").append("=?");
		ArrayList args = new ArrayList();
		args.add(String.valueOf(saleSeq));
		db.delete("sale_champion", selection.toString(), (String[])args.toArray(new String[args.size()]));
		
		selection = new StringBuffer();
		selection.append("sale_skin_sale_seq").append("=?");
		db.delete("sale_skin", selection.toString(), (String[])args.toArray(new String[args.size()]));
		
		selection = new StringBuffer();
		selection.append("sale_info_seq").append("=?");
		db.delete("sale_info", selection.toString(), (String[])args.toArray(new String[args.size()]));
	}

	/**
	 * Finds the champion's entry in a sale of the saved region that is running now, strictly after
	 * its start and before its end. When several sales match, the highest sale sequence wins; null
	 * means none matched.
	 */
	public static SaleChampion findSaleChampion(Context c, String championId) {
		SaleChampion ret = null;
		
		String region = AppHelper.getSavedRegion(c);
		String currentTimestamp = String.valueOf(System.currentTimeMillis());
		
		ArrayList args = new ArrayList();
		args.add(championId);
		args.add(region);
		args.add(currentTimestamp);
		args.add(currentTimestamp);
		
		SQLiteDatabase db = LolGuideDatabase.getInstance(c).getReadableDatabase();
		Cursor cursor = db.query("sale_champion", null,
				"sale_champion_champion_id=? AND sale_champion_sale_seq IN ( SELECT sale_info_seq FROM sale_info WHERE sale_info_region=? AND sale_info_start_timestamp<? AND sale_info_end_timestamp>? )",
				(String[])args.toArray(new String[args.size()]), null, null, 
				"sale_champion_sale_seq DESC", "1");
		if(cursor != null) {
			try {
				// The limit of "1" yields at most one row, so only the first is read.
				while(cursor.moveToNext()) {
					ret = new SaleChampion(cursor);
					break;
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
	public static boolean syncSales(Context c, DataSyncTask t, long serverTimestamp) {
		int key = 10; // saleInfo
		long localTimestamp = Timestamps.getTimestamp(c, key);
		
		if(localTimestamp >= serverTimestamp) {
			return false;
		} else {
			t.publishMessage(c.getResources().getString(R.string.data_sync_type_sale_info));
		}
		
		// data sync
		Map params = new HashMap();
		params.put("TSTAMP", String.valueOf(localTimestamp));
		
		ApiResponse apiRes = ApiRequest.post(c, "http://data-server.example/api/saleList.jsp", params);
		if("9000".equals(apiRes.getResCode())) {
			JSONArray items = apiRes.getData().getJSONArray("items");
			
			SQLiteDatabase db = LolGuideDatabase.getInstance(c).getWritableDatabase();
			try {
				db.beginTransaction();
				
				for(int i=0; i<items.length(); i++) {
					JSONObject saleInfo = items.getJSONObject(i);
					// Both arrays are required even on deletion markers, since they are read
					// before the deleted check. A missing one throws JSONException and rolls back
					// the whole batch.
					JSONArray champions = saleInfo.getJSONArray("CHAMPION");
					JSONArray skins = saleInfo.getJSONArray("SKIN");
					SaleInfo sale = new SaleInfo(apiRes.getRegion(), apiRes.getLocale(), saleInfo);
					
					if(!sale.deleted) {
						for(int j=0; j<champions.length(); j++) {
							SaleChampion sc = new SaleChampion(sale.seq, champions.getJSONObject(j));
							sale.champions.add(sc);
						}
						
						for(int k=0; k<skins.length(); k++) {
							SaleSkin ss = new SaleSkin(sale.seq, skins.getJSONObject(k));
							sale.skins.add(ss);
						}
						
						saveSale(db, c, sale);
					} else {
						deleteSale(db, c, sale.seq);
					}
					
					// Deleted sales also advance the watermark, so a deletion is not fetched
					// again.
					localTimestamp = Math.max(localTimestamp, sale.timestamp);
				}
				
				Timestamps.saveTimestamp(db, c, key, localTimestamp);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				db.endTransaction();
			}
			c.sendBroadcast(new Intent("com.jaltalio.lolguide.client.broadcast.CHANGED_SALE_INFO"));
		} else {
			throw new Exception("Mastery Data Sync Failed.");
		}
		
		return true;
	}
}
