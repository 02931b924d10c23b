/*
 * Holds one mastery, built either from a server JSON entry or from a database cursor, and turned
 * back into column values by toContentValues. In the server form, a nested JSON object supplies
 * rank, prerequisite, image and a pipe-delimited description, and that object is kept whole as
 * text.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mastery implements Serializable {

    public String region;
    public String locale;

    public String id;
    public String name;

    public int rank;
    public String prereq;

    public String image;
    public String description;
    public String json;

    public long timestamp;
    public boolean deleted;


    /**
     * Inside this constructor the parameter json shadows the field. After it is reassigned to the
     * nested "JSON" object, every read below comes from that object, and only at the end is its
     * text stored in the field.
     */
    public Mastery(String region, String locale, JSONObject json) throws JSONException {
        this.region = region;
        this.locale = locale;

        id = json.getString("ID");
        name = json.getString("NAME");

        timestamp = json.getLong("TSTAMP");
        deleted = ("Y".equals(json.optString("DELETED", "N")));

        json = json.getJSONObject("JSON");

        rank = json.optInt("ranks");
        prereq = json.optString("prereq");

        // Unlike ranks and prereq, the image object and its full entry are required; a missing one
        // throws JSONException.
        image = json.getJSONObject("image").getString("full");

        StringBuffer descriptionBuffer = new StringBuffer();
        JSONArray descArray = json.optJSONArray("description");

        if (descArray != null) {
            for (int i = 0; i < descArray.length(); i++) {
                // Each entry is wrapped in its own pipes, so ["a", "b"] becomes "|a||b|", and a
                // missing array gives an empty string.
                descriptionBuffer.append("|").append(descArray.getString(i)).append("|");
            }
        }

        description = descriptionBuffer.toString();

        this.json = json.toString();
    }

    public Mastery(Cursor c) {
        region = c.getString(c.getColumnIndex("mastery_region"));
        locale = c.getString(c.getColumnIndex("mastery_locale"));

        id = c.getString(c.getColumnIndex("mastery_id"));
        name = c.getString(c.getColumnIndex("mastery_name"));
        rank = c.getInt(c.getColumnIndex("mastery_rank"));
        prereq = c.getString(c.getColumnIndex("mastery_prereq"));
        image = c.getString(c.getColumnIndex("mastery_image"));
        description = c.getString(c.getColumnIndex("mastery_description"));

        timestamp = c.getLong(c.getColumnIndex("mastery_timestamp"));
        deleted = false;
        // The json column is read only when the cursor's projection includes it; otherwise json
        // stays null.
        if (c.getColumnIndex("mastery_json") >= 0) {
            json = c.getString(c.getColumnIndex("mastery_json"));
        } else {
            json = null;
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("mastery_region", region);
        values.put("mastery_locale", locale);
        values.put("mastery_id", id);
        values.put("mastery_name", name);
        values.put("mastery_rank", rank);
        values.put("mastery_prereq", prereq);
        values.put("mastery_image", image);
        values.put("mastery_description", description);
        values.put("mastery_json", json);
        values.put("mastery_timestamp", timestamp);

        return values;
    }
}
