/*
 * Holds one champion guide entry, built either from a server JSON item or from a database row, and
 * maps it back to the champion_guide columns. Unlike Champion it keeps no nested JSON, so every
 * field is a plain value copied to or from one column.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ChampionGuide {

    public String region;
    public String locale;
    public String seq;
    public String guideId;
    public String key;
    public String title;
    public String url;
    public long timestamp;
    public boolean deleted;

    /**
     * SEQ, ID, KEY, TITLE, URL and TSTAMP are required and throw JSONException when absent.
     * DELETED defaults to "N", so only an exact "Y" marks the guide deleted.
     */
    public ChampionGuide(String region, String locale, JSONObject source) throws JSONException {
        this.region = region;
        this.locale = locale;
        seq = source.getString("SEQ");
        guideId = source.getString("ID");
        key = source.getString("KEY");
        title = source.getString("TITLE");
        url = source.getString("URL");
        timestamp = source.getLong("TSTAMP");
        deleted = "Y".equals(source.optString("DELETED", "N"));
    }


    /**
     * A guide read from the database is never marked deleted, and every column looked up here must
     * be present in the cursor's projection.
     */
    public ChampionGuide(Cursor c) {
        this.region = c.getString(c.getColumnIndex("champion_guide_region"));
        this.locale = c.getString(c.getColumnIndex("champion_guide_locale"));
        this.seq = c.getString(c.getColumnIndex("champion_guide_seq"));
        this.guideId = c.getString(c.getColumnIndex("champion_guide_id"));
        this.key = c.getString(c.getColumnIndex("champion_guide_key"));
        this.title = c.getString(c.getColumnIndex("champion_guide_title"));
        this.url = c.getString(c.getColumnIndex("champion_guide_url"));
        this.timestamp = c.getLong(c.getColumnIndex("champion_guide_timestamp"));
        this.deleted = false;
    }


    /**
     * deleted is not among the columns, so a stored row carries no deletion mark; a deleted guide
     * would have to be removed instead of written.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("champion_guide_region", region);
        cv.put("champion_guide_locale", locale);
        cv.put("champion_guide_seq", seq);
        cv.put("champion_guide_id", guideId);
        cv.put("champion_guide_key", key);
        cv.put("champion_guide_title", title);
        cv.put("champion_guide_url", url);
        cv.put("champion_guide_timestamp", timestamp);
        return cv;
    }

}
