/*
 * Holds one sale announcement parsed from server JSON, with its start and end times and a deleted
 * flag, and produces ContentValues for its row.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로컬 DB -> 세일 정보 테이블 데이터 wrapper
 */
public class SaleInfo
{
	public String region;
	public int seq;
	public String title;
	public String url;
	public long startTimestamp;
	public long endTimestamp;
	public long timestamp;
	public boolean deleted;
	
	public ArrayList champions;
	public ArrayList skins;
	
	/**
	 * locale is accepted but not stored. Region comes from the caller and every other field from
	 * the JSON.
	 */
	public SaleInfo(String region, String locale, JSONObject json) throws JSONException
	{
		this.region = region;
		
		this.seq = json.getInt("SEQ");
		this.title = json.getString("TITLE");
		this.url = json.getString("URL");
		this.startTimestamp = json.getLong("START_TSTAMP");
		this.endTimestamp = json.getLong("END_TSTAMP");
		this.timestamp = json.getLong("TSTAMP");
		// Only an explicit "Y" marks the sale deleted; a missing key reads as "N".
		this.deleted = "Y".equals(json.optString("DELETED", "N"));
		
		// Both lists start empty, and the constructor never fills them.
		champions = new ArrayList();
		skins = new ArrayList();
	}
	
	/**
	 * Neither deleted nor the two lists are written, so the row holds only the scalar sale fields.
	 */
	public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("sale_info_region", this.region);
        values.put("sale_info_seq", this.seq);
        values.put("sale_info_title", this.title);
        values.put("url", this.url);
        values.put("sale_info_start_timestamp", this.startTimestamp);
        values.put("sale_info_end_timestamp", this.endTimestamp);
        values.put("sale_info_timestamp", this.timestamp);
        
        return values;
    }
}
