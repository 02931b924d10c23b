/*
 * Holds the counter-page URL for one champion in a region and locale, with its change timestamp.
 * It converts between a sync JSON item, a counter table row and ContentValues. weakItems and
 * strongItems start as empty lists in both constructors and are not written by toContentValues, so
 * they do not survive a save and reload.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Counter {
    public String region;
    public String locale;

    public String championId;
    public String url;
    public long timestamp;

    public ArrayList weakItems;
    public ArrayList strongItems;

    /**
     * "ID", "URL" and "TSTAMP" are all required, and a missing one throws JSONException. Region
     * and locale come from the caller.
     */
    public Counter(String region, String locale, JSONObject jsonObject) throws JSONException {
        this.region = region;
        this.locale = locale;

        this.championId = jsonObject.getString("ID"); // champion_id
        this.url = jsonObject.getString("URL");
        this.timestamp = jsonObject.getLong("TSTAMP");
        this.weakItems = new ArrayList();
        this.strongItems = new ArrayList();
    }

    /**
     * The cursor must already sit on a row with the five counter_* columns, and the item lists
     * always start empty.
     */
    public Counter(Cursor cursor) {
        this.region = cursor.getString(cursor.getColumnIndex("counter_region"));
        this.locale = cursor.getString(cursor.getColumnIndex("counter_locale"));
        this.championId = cursor.getString(cursor.getColumnIndex("counter_champion_id"));
        this.url = cursor.getString(cursor.getColumnIndex("counter_url"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("counter_timestamp"));
        this.weakItems = new ArrayList();
        this.strongItems = new ArrayList();
    }

    /**
     * Only the five scalar fields become columns; the item lists are left out.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("counter_region", region);
        contentValues.put("counter_locale", locale);
        contentValues.put("counter_champion_id", championId);
        contentValues.put("counter_url", url);
        contentValues.put("counter_timestamp", timestamp);

        return contentValues;
    }

    /**
     * Fields are joined as comma-separated name:value pairs with no trailing comma, and the item
     * lists are left out. Example: region:r1,locale:l1,championId:c1,url:u1,timestamp:0
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("region:").append(region).append(",");
        sb.append("locale:").append(locale).append(",");
        sb.append("championId:").append(championId).append(",");
        sb.append("url:").append(url).append(",");
        sb.append("timestamp:").append(timestamp);
        return sb.toString();
    }
}
