/*
 * Stores and reads one sync watermark per data type for the saved region and locale. Each sync
 * class reads it before calling the server and writes the newest item timestamp back inside its
 * own transaction.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.TimestampsUri;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;

public class Timestamps {
	
	/**
	 * Writes with CONFLICT_REPLACE, so a row clashing on a unique constraint is replaced. Returns
	 * false when the insert reports -1.
	 */
	public static boolean saveTimestamp(SQLiteDatabase db, Context c, int type, long timestamp) {
		String region = AppHelper.getSavedRegion(c);
		String locale = AppHelper.getSavedLocale(c);
		
		ContentValues data = new ContentValues();
		data.put("timestamps_region", region);
	    data.put("timestamps_locale", locale);
	    data.put("timestamps_type", type);
		data.put("timestamps_timestamp", timestamp);
		
		long ret = db.insertWithOnConflict("timestamps", null, data, SQLiteDatabase.CONFLICT_REPLACE);
		if(ret > -1) {
			c.getContentResolver().notifyChange(TimestampsUri.CONTENT_URI, null);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns 0 when no row exists or reading fails. A first sync therefore posts TSTAMP 0, and
	 * any server timestamp above 0 triggers it.
	 */
	public static long getTimestamp(Context c, int type) {
		String region = AppHelper.getSavedRegion(c);
		String locale = AppHelper.getSavedLocale(c);
		
		StringBuffer selection = new StringBuffer();
		selection.append("timestamps_region").append("=? AND ")
				 .append("timestamps_locale").append("=? AND ")
				 .append("timestamps_type").append("=?");
		
		String[] selectionArgs = new String[]{ String.valueOf(region), String.valueOf(locale), String.valueOf(type) };
				
		Cursor cursor = c.getContentResolver().query(TimestampsUri.CONTENT_URI, 
				new String[]{"timestamps_timestamp"}, selection.toString(), selectionArgs, null);
		if(cursor != null) {
			try {
				if(cursor.moveToNext()) {
					return cursor.getLong(cursor.getColumnIndex("timestamps_timestamp"));
				}
			} catch(Exception e) {
				Logger.error("PerfectLolGuide", e);
			} finally {
				cursor.close();
			}
		}
		
		return 0;
	}

}
