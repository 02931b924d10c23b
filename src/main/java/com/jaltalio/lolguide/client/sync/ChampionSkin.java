/*
 * Holds one champion skin for a region and locale, and converts it between a remote JSON item, a
 * champion_skin cursor row and ContentValues for writing.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChampionSkin {
    public String region;
    public String locale;
    public String skinId;
    public String championId;
    public String name;
    public int num;

    /**
     * Region, locale and championId come from the caller, not the JSON. getString and getInt throw
     * JSONException when "id", "name" or "num" is absent or of the wrong type.
     */
    public ChampionSkin(String region, String locale, String championId, JSONObject jsonObject) throws JSONException {
        this.region = region;
        this.locale = locale;
        this.championId = championId;

        skinId = jsonObject.getString("id");
        name = jsonObject.getString("name");
        num = jsonObject.getInt("num");
    }

    /**
     * The cursor must already sit on a row, and its projection must include every champion_skin_*
     * column read here.
     */
    public ChampionSkin(Cursor cursor) {
        this.region = cursor.getString(cursor.getColumnIndex("champion_skin_region"));
        this.locale = cursor.getString(cursor.getColumnIndex("champion_skin_locale"));
        this.championId = cursor.getString(cursor.getColumnIndex("champion_skin_champion_id"));
        this.skinId = cursor.getString(cursor.getColumnIndex("champion_skin_id"));
        this.name = cursor.getString(cursor.getColumnIndex("champion_skin_name"));
        this.num = cursor.getInt(cursor.getColumnIndex("champion_skin_num"));
    }

    /**
     * The keys are the same column names the cursor constructor reads, so a written row loads back
     * into the same field values.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("champion_skin_region", region);
        contentValues.put("champion_skin_locale", locale);
        contentValues.put("champion_skin_id", skinId);
        contentValues.put("champion_skin_champion_id", championId);
        contentValues.put("champion_skin_id", skinId);
        contentValues.put("champion_skin_name", name);
        contentValues.put("champion_skin_num", num);

        return contentValues;
    }
}
