/*
 * Holds the statistics URL for one champion in a region and locale, with its change timestamp. It
 * converts between a JSON item, a champion_statistics_url row and ContentValues.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class ChampionStatisticsUrl {
    public String region;
    public String locale;
    public String championId;
    public String url;
    public long timestamp;

    /**
     * opt* getters never throw: a missing "ID" or "URL" becomes an empty string and a missing
     * "TSTAMP" becomes 0. An item without "TSTAMP" therefore never advances the sync timestamp.
     */
    public ChampionStatisticsUrl(String region, String locale, JSONObject jsonObject) {
        this.region = region;
        this.locale = locale;

        championId = jsonObject.optString("ID"); // champion_id
        url = jsonObject.optString("URL");
        timestamp = jsonObject.optLong("TSTAMP");
    }

    /**
     * The cursor must already sit on a row whose projection includes all five
     * champion_statistics_url_* columns.
     */
    public ChampionStatisticsUrl(Cursor cursor) {
        this.region = cursor.getString(cursor.getColumnIndex("champion_statistics_url_region"));
        this.locale = cursor.getString(cursor.getColumnIndex("champion_statistics_url_locale"));
        this.championId = cursor.getString(cursor.getColumnIndex("champion_statistics_url_champion_id"));
        this.url = cursor.getString(cursor.getColumnIndex("champion_statistics_url_url"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("champion_statistics_url_timestamp"));
    }

    /**
     * The keys are the column names the cursor constructor reads, so a saved row loads back
     * unchanged.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("champion_statistics_url_region", region);
        contentValues.put("champion_statistics_url_locale", locale);
        contentValues.put("champion_statistics_url_champion_id", championId);
        contentValues.put("champion_statistics_url_url", url);
        contentValues.put("champion_statistics_url_timestamp", timestamp);

        return contentValues;
    }
}
