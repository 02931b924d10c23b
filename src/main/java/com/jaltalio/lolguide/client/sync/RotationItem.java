/*
 * One champion id in the free rotation for a region and locale. It is read from a JSON object's ID
 * and written as a rotation row, and getString throws JSONException if ID is missing.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RotationItem implements Serializable{
    public String region;
    public String locale;
    public String championId;

    public RotationItem(String region, String locale, JSONObject json) throws JSONException {
        this.region = region;
        this.locale = locale;
        this.championId = json.getString("ID");
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("rotation_region", this.region);
        cv.put("rotation_locale", this.locale);
        cv.put("rotation_champion_id", this.championId);
        return cv;
    }
}
