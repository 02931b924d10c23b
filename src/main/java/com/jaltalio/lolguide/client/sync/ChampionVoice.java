/*
 * Holds one voice entry for a champion skin in a region and locale, built only from champion_voice
 * cursor rows. It implements Serializable so instances can go through Java serialization.
 */
package com.jaltalio.lolguide.client.sync;

import android.database.Cursor;

import java.io.Serializable;

public class ChampionVoice implements Serializable {
    public String region;
    public String locale;
    public int seq;
    public String championId;
    public String skinId;
    public String title;
    public String url;
    public int orderIdx;
    public long timestamp;
    /**
     * Every instance read from the database starts with active false, and nothing in this class
     * changes it.
     */
    public boolean active;

    /**
     * The cursor must already sit on a row whose projection includes every champion_voice_* column
     * read here.
     */
    public ChampionVoice(Cursor cursor) {
        this.region = cursor.getString(cursor.getColumnIndex("champion_voice_region"));
        this.locale = cursor.getString(cursor.getColumnIndex("champion_voice_locale"));
        this.seq = cursor.getInt(cursor.getColumnIndex("champion_voice_seq"));
        this.championId = cursor.getString(cursor.getColumnIndex("champion_voice_champion_id"));
        this.skinId = cursor.getString(cursor.getColumnIndex("champion_voice_skin_id"));
        this.title = cursor.getString(cursor.getColumnIndex("champion_voice_title"));
        this.url = cursor.getString(cursor.getColumnIndex("champion_voice_url"));
        this.orderIdx = cursor.getInt(cursor.getColumnIndex("champion_voice_order_idx"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("champion_voice_timestamp"));
        this.active = false;
    }
}
