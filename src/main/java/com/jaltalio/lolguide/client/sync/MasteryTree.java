/*
 * Holds one mastery tree item parsed from a server JSON object and turns it into columns for the
 * mastery_tree table. Region and locale come from the caller, not from the JSON.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MasteryTree implements Serializable
{
	public String region;
	public String locale;
	public String masteryId;
	public String prereq;
	public String type;
	public long   timestamp;
	public boolean deleted;
	
	
	public MasteryTree(String region, String locale, JSONObject json) throws JSONException
	{
		this.region = region;
		this.locale = locale;
		
		this.masteryId  = json.getString("MASTERY_ID");
		this.prereq     = json.getString("PREREQ");
		this.type       = json.getString("TYPE");
		this.timestamp  = json.getLong("TSTAMP");
		// DELETED defaults to "N", so only an explicit "Y" marks the item deleted.
		this.deleted    = "Y".equals(json.optString("DELETED", "N"));
	}
	
	
	/**
	 * deleted has no column; saveMasteryTree deletes flagged items instead of calling this.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("mastery_tree_region", this.region);
		cv.put("mastery_tree_locale", this.locale);
		cv.put("mastery_tree_mastery_id", this.masteryId);
		cv.put("mastery_tree_prereq", this.prereq);
		cv.put("mastery_tree_type", this.type);
		cv.put("mastery_tree_timestamp", this.timestamp);
		return cv;
	}
}
