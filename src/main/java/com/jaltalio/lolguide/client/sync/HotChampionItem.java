/*
 * One ranked entry of the hot champion list, read from JSON and written as a hot_champion_item
 * row. TYPE decides which HotChampion list it joins, and a missing TYPE, ID or ORDER_IDX throws
 * JSONException.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class HotChampionItem {
	public String region;
	public String locale;
	public String type;		// POP|WIN
	public String championId;
	public int orderIdx;

	public HotChampionItem(String region, String locale, JSONObject json) throws JSONException {
		this.region = region;
		this.locale = locale;
		this.type = json.getString("TYPE");
		this.championId = json.getString("ID");
		this.orderIdx = json.getInt("ORDER_IDX");
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("hot_champion_item_region", this.region);
		cv.put("hot_champion_item_locale", this.locale);
		cv.put("hot_champion_item_type", this.type);
		cv.put("hot_champion_item_champion_id", this.championId);
		cv.put("hot_champion_item_order_idx", this.orderIdx);
		return cv;
	}
}
