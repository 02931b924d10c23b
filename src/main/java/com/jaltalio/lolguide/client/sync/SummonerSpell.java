/*
 * Holds one summoner spell, built either from a server item, whose nested JSON object supplies the
 * display fields, or from a summoner_spell row. It is mapped back to that table's columns.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummonerSpell {
	
	public String region;
	public String locale;
	public String id;
	public String key;
	public String name;
	public long timestamp;
	public boolean deleted;
	
	public String image;
	public String description;
	public int summonerLevel;
	public String cooldown;
	public String range;
	public String modes;
	public String json;
	
	// ================================
	// constructor
	// ================================
	public SummonerSpell(String region, String locale, JSONObject json) throws JSONException {
		this.region = region;
		this.locale = locale;
		
		this.id = json.getString("ID");
		this.key = json.getString("KEY");
		this.name = json.getString("NAME");
		this.timestamp = json.getLong("TSTAMP");
		this.deleted = "Y".equals(json.optString("DELETED", "N")); 
		
		// A missing JSON object, image.full or description throws. The other detail fields fall
		// back to 0 or an empty string.
		JSONObject details = json.getJSONObject("JSON");
		
		this.image = details.getJSONObject("image").getString("full");
		this.description = details.getString("description");
		this.summonerLevel = details.optInt("summonerLevel");
		this.cooldown = details.optString("cooldownBurn");
		this.range = details.optString("rangeBurn");
		
		// Each mode is wrapped in its own pipes, so ["CLASSIC","ARAM"] becomes "|CLASSIC||ARAM|"
		// and every mode appears as "|mode|". No modes gives an empty string.
		StringBuffer modes = new StringBuffer();
		JSONArray modesArray = details.optJSONArray("modes");
		if(modesArray != null) {
			for(int i=0; i<modesArray.length(); i++) {
				modes.append("|").append(modesArray.getString(i)).append("|");
			}
		}
		this.modes = modes.toString();
		// The full details object is kept as text for summoner_json.
		this.json = details.toString();
	}
	
	public SummonerSpell(Cursor c) {
		region = c.getString(c.getColumnIndex("summoner_region"));
		locale = c.getString(c.getColumnIndex("summoner_locale"));
		id = c.getString(c.getColumnIndex("summoner_id"));
		key = c.getString(c.getColumnIndex("summoner_key"));
		name = c.getString(c.getColumnIndex("summoner_name"));
		image = c.getString(c.getColumnIndex("summoner_image"));
		description = c.getString(c.getColumnIndex("summoner_description"));
		summonerLevel = c.getInt(c.getColumnIndex("summoner_summoner_level"));
		cooldown = c.getString(c.getColumnIndex("summoner_cooldown"));
		range = c.getString(c.getColumnIndex("summoner_range"));
		modes = c.getString(c.getColumnIndex("summoner_modes"));
		timestamp = c.getLong(c.getColumnIndex("summoner_timestamp"));
		// Rows read from the table are never deletion markers.
		deleted = false;
		// getColumnIndex returns -1 when the query's projection left out summoner_json, so json
		// stays null instead of the read failing.
		if(c.getColumnIndex("summoner_json") >= 0) {
			json = c.getString(c.getColumnIndex("summoner_json"));
		} else {
			json = null;
		}
	}
	
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("summoner_region", region);
		ret.put("summoner_locale", locale);
		ret.put("summoner_id", id);
		ret.put("summoner_key", key);
		ret.put("summoner_name", name);
		ret.put("summoner_image", image);
		ret.put("summoner_description", description);
		ret.put("summoner_summoner_level", summonerLevel);
		ret.put("summoner_cooldown", cooldown);
		ret.put("summoner_range", range);		
		ret.put("summoner_modes", modes);
		ret.put("summoner_json", json);
		ret.put("summoner_timestamp", timestamp);
		return ret;
	}
}
