/*
 * Holds one sale alarm subscription and converts it between server JSON, a sale_alarm cursor row
 * and ContentValues. The type is kept as an int, 1 for "Champion" and 2 for "Skin", and is mapped
 * back to those names only when building JSON.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로컬 DB -> 알람 데이터 wrapper
 */
public class SaleAlarm
{
	public String region;
	public int type;
	public String id;
	public String gcmRegId;
	public long timestamp;
	
	public SaleAlarm()
	{
		region = null;
		type = 0;
		id = null;
		gcmRegId = null;
		// A new alarm is stamped with the current time in milliseconds.
		timestamp = System.currentTimeMillis();
	}
	
	public SaleAlarm(JSONObject json) throws JSONException
	{
		region = json.getString("SALE_REGION");
		id = json.getString("ID");
		gcmRegId = json.getString("PUSH_KEY");
		timestamp = json.getLong("TSTAMP");
		
		String typeName = json.getString("TYPE");
		// Any other TYPE leaves type at its default 0, and toJson then writes no TYPE key.
		if ("Champion".equals(typeName))
		{
			type = 1;
		}
		else if ("Skin".equals(typeName))
		{
			type = 2;
		}
	}
	
	public SaleAlarm(Cursor cursor)
	{
		// Columns are read by name, so the query's projection must include all five sale_alarm
		// columns.
		region = cursor.getString(cursor.getColumnIndex("sale_alarm_region"));
		type = cursor.getInt(cursor.getColumnIndex("sale_alarm_type"));
		id = cursor.getString(cursor.getColumnIndex("sale_alarm_id"));
		gcmRegId = cursor.getString(cursor.getColumnIndex("sale_alarm_gcm_reg_id"));
		timestamp = cursor.getLong(cursor.getColumnIndex("sale_alarm_timestamp"));
	}
	
	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();
		
		values.put("sale_alarm_region", region);
		values.put("sale_alarm_type", type);
		values.put("sale_alarm_id", id);
		values.put("sale_alarm_gcm_reg_id", gcmRegId);
		values.put("sale_alarm_timestamp", timestamp);
		
		return values;
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject result = new JSONObject();
		
		result.put("SALE_REGION", region);
		result.put("ID", id);
		result.put("PUSH_KEY", gcmRegId);
		result.put("TSTAMP", timestamp);
		
		// Round trip: "Skin" read by the JSON constructor becomes 2 and is written back here as
		// "Skin".
		if (type == 1)
		{
			result.put("TYPE", "Champion");
		}
		else if (type == 2)
		{
			result.put("TYPE", "Skin");
		}
		
		return result;
	}
}
