/*
 * Parses one rune item from the server into flat columns for the rune table. It pulls the
 * description, image name, tags and stat names out of the item's nested JSON object and keeps that
 * object as a string. Region and locale come from the caller.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rune
{
	public String  region;
	public String  locale;
	public String  id;
	public String  name;
	public String  type;
	public String  tier;
	public String  description;
	public String  tags;
	public String  statKeys;
	public String  imageFull;
	public long    timestamp;
	public boolean deleted;
	public String  json;
	
	
	public Rune(String region, String locale, JSONObject json) throws JSONException
	{
		this.region    = region;
		this.locale    = locale;
		
		this.id        = json.getString("ID");
		this.name      = json.getString("NAME");
		this.tier      = json.getString("TIER");
		this.type      = json.getString("TYPE");
		this.timestamp = json.getLong("TSTAMP");
		// Only an explicit "Y" marks the rune deleted; a missing flag reads as "N".
		this.deleted   = "Y".equals(json.optString("DELETED", "N"));
		
		JSONObject jsonData = json.getJSONObject("JSON");
		this.description = jsonData.getString("description");
		this.imageFull = jsonData.getJSONObject("image").getString("full");
		
		JSONArray tags = jsonData.getJSONArray("tags");
		// Each tag is wrapped in its own pair of bars, so ["Armor","Health"] becomes
		// "|Armor||Health|", and an empty array gives an empty string.
		StringBuffer tagBuff = new StringBuffer();
		for(int i=0;i<tags.length();i++) {
			tagBuff.append("|").append(tags.getString(i)).append("|");
		}
		this.tags = tagBuff.toString();
		
		JSONObject stats = jsonData.getJSONObject("stats");
		// Only the stat names are kept, not their values, in the same bar-wrapped form and in the
		// order keys() yields them.
		Iterator<String> it = stats.keys();
		StringBuffer statBuff = new StringBuffer();
		while(it.hasNext()) {
			statBuff.append("|").append(it.next()).append("|");
		}
		this.statKeys = statBuff.toString();
		
		// Stores the whole nested object, including fields that are not copied into columns.
		this.json = jsonData.toString();
	}
	
	
	/**
	 * Writes twelve columns; deleted has no column.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("rune_region", this.region);
		cv.put("rune_locale", this.locale);
		cv.put("rune_id", this.id);
		cv.put("rune_name", this.name);
		cv.put("rune_tier", this.tier);
		cv.put("rune_type", this.type);
		cv.put("rune_description", this.description);
		cv.put("rune_tag", this.tags);
		cv.put("rune_stats", this.statKeys);
		cv.put("rune_image", this.imageFull);
		cv.put("rune_json", this.json);
		cv.put("rune_timestamp", this.timestamp);
		return cv;
	}
}
