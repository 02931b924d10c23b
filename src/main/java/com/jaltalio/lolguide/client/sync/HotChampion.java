/*
 * Holds the header of the hot champion data, its two links and its timestamp, plus POP and WIN
 * item lists. Both constructors start the lists empty. The JSON constructor defaults missing
 * fields to "" or 0 instead of throwing. Only the header fields reach the database through
 * toContentValues; the item rows are saved separately.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class HotChampion {
	public String region;
	public String locale;
	public String popUrl;
	public String winUrl;
	public long timestamp;
	/**
	 * Raw list. HotChampionSync fills it with HotChampionItem objects and casts on read.
	 */
	public ArrayList popItems;		// POP 항목
	public ArrayList winItems;		// WIN 항목

	public HotChampion(String region, String locale, JSONObject json) {
		this.region = region;
		this.locale = locale;
		this.popUrl = json.optString("POP_URL");
		this.winUrl = json.optString("WIN_URL");
		this.timestamp = json.optLong("TSTAMP");
		this.popItems = new ArrayList();
		this.winItems = new ArrayList();
	}

	public HotChampion(Cursor c) {
		this.region = c.getString(c.getColumnIndex("hot_champion_region"));
		this.locale = c.getString(c.getColumnIndex("hot_champion_locale"));
		this.popUrl = c.getString(c.getColumnIndex("hot_champion_pop_url"));
		this.winUrl = c.getString(c.getColumnIndex("hot_champion_win_url"));
		this.timestamp = c.getLong(c.getColumnIndex("hot_champion_timestamp"));
		this.popItems = new ArrayList();
		this.winItems = new ArrayList();
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("hot_champion_region", this.region);
		cv.put("hot_champion_locale", this.locale);
		cv.put("hot_champion_pop_url", this.popUrl);
		cv.put("hot_champion_win_url", this.winUrl);
		cv.put("hot_champion_timestamp", this.timestamp);
		return cv;
	}
}
