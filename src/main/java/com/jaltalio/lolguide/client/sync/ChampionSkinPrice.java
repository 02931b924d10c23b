/*
 * Holds the RP price of one skin in a region, with the change timestamp and a deletion flag from
 * the sync feed. It converts between a JSON item, a champion_skin_price row and ContentValues.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChampionSkinPrice {
    public String region;
    public String skinId;
    public int priceRp;
    public long timestamp;
    public boolean deleted;

    /**
     * "ID" and "TSTAMP" are required and throw JSONException when missing. A missing "PRICE"
     * becomes 0. Only an exact "Y" in "DELETED" marks the item deleted, and an absent field counts
     * as "N".
     */
    public ChampionSkinPrice(String region, JSONObject jsonObject) throws JSONException {
        this.region = region;

        skinId = jsonObject.getString("ID"); // champion_skin_id
        priceRp = jsonObject.optInt("PRICE");
        timestamp = jsonObject.getLong("TSTAMP");
        deleted = "Y".equals(jsonObject.optString("DELETED", "N"));
    }

    /**
     * A row read from the table is treated as live, so deleted is always false here.
     */
    public ChampionSkinPrice(Cursor cursor) {
        this.region = cursor.getString(cursor.getColumnIndex("champion_skin_price_region"));
        this.skinId = cursor.getString(cursor.getColumnIndex("champion_skin_price_skin_id"));
        this.priceRp = cursor.getInt(cursor.getColumnIndex("champion_skin_price_price_rp"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("champion_skin_price_timestamp"));
        this.deleted = false;
    }

    /**
     * The deleted flag is not stored. Deletion is carried out by removing the row instead.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("champion_skin_price_region", region);
        contentValues.put("champion_skin_price_skin_id", skinId);
        contentValues.put("champion_skin_price_price_rp", priceRp);
        contentValues.put("champion_skin_price_timestamp", timestamp);

        return contentValues;
    }
}
