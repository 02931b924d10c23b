/*
 * Holds one rune price row parsed from a server JSON object and converts it to ContentValues for
 * the rune_price table. Region and locale come from the caller, not from the JSON.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹 -> 로컬 DB -> 룬 가격 테이블 데이터 wrapper
 */
public class RunePrice
{
	public String region;
	public String locale;
	public String id;
	public int priceIp;
	public long timestamp;
	public boolean deleted;
	
	public RunePrice(String region, String locale, JSONObject json) throws JSONException
	{
		this.region = region;
		this.locale = locale;
		
		this.id = json.getString("ID");
		this.priceIp = json.getInt("PRICE_IP");
		this.timestamp = json.getLong("TSTAMP");
		// A missing DELETED key counts as "N"; only exactly "Y" marks the row for removal.
		this.deleted = "Y".equals(json.optString("DELETED", "N"));
	}
	
	/**
	 * The deleted flag is not written here; callers read it to choose between delete and insert.
	 */
	public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("rune_price_region", this.region);
        values.put("rune_price_locale", this.locale);
        values.put("rune_price_id", this.id);
        values.put("rune_price_price_ip", this.priceIp);
        values.put("rune_price_timestamp", this.timestamp);
        
        return values;
    }
}
