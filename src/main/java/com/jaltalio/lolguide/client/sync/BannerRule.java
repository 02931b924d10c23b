/*
 * Holds one banner rule as read from a server JSON item or a local cursor row, and turns it back
 * into column values for the banner rule table. The deletion flag exists only on the JSON side and
 * is never written to a column.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerRule {
	
	public String country;
	public String id;
	public String type;
	public String key;
	public String keySub;
	public int rate;
	public long timestamp;
	public boolean deleted;
	
	// ================================
	// constructor
	// ================================
	public BannerRule(String country, JSONObject json) throws JSONException {
		this.country = country;
		
		this.id = json.getString("ID");
		this.type = json.getString("TYPE");
		this.key = json.getString("KEY");
		this.keySub = json.getString("KEY_SUB");
		this.rate = json.getInt("RATE");
		this.timestamp = json.getLong("TSTAMP");
		// Only an exact "Y" marks the rule as deleted. A missing DELETED field counts as "N",
		// while any other missing field throws JSONException.
		this.deleted = "Y".equals(json.optString("DELETED", "N")); 
	}
	
	public BannerRule(Cursor c) {
		this.country = c.getString(c.getColumnIndex("banner_rule_country"));
		this.id = c.getString(c.getColumnIndex("banner_rule_id"));
		this.type = c.getString(c.getColumnIndex("banner_rule_type"));
		this.key = c.getString(c.getColumnIndex("banner_rule_key"));
		this.keySub = c.getString(c.getColumnIndex("banner_rule_key_sub"));
		this.rate = c.getInt(c.getColumnIndex("banner_rule_rate"));
		this.timestamp = c.getLong(c.getColumnIndex("banner_rule_timestamp"));
		// Rows read from the table are never deletion markers.
		this.deleted = false;
	}
	
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("banner_rule_country", country);
		ret.put("banner_rule_id", id);
		ret.put("banner_rule_type", type);
		ret.put("banner_rule_key", key);
		ret.put("banner_rule_key_sub", keySub);
		ret.put("banner_rule_rate", rate);
		ret.put("banner_rule_timestamp", timestamp);
		return ret;
	}
	
	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
		// The country value is labelled "region" in this text.
		ret.append("region:").append(country)
		   .append(",id:").append(id)
		   .append(",type:").append(type)
		   .append(",key:").append(key)
		   .append(",keySub:").append(keySub)
		   .append(",rate:").append(rate)
		   .append(",timestamp:").append(timestamp);
		return ret.toString();
	}
}
