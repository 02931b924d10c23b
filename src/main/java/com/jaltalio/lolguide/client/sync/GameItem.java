/*
 * Maps one game item between the server's JSON form, a database cursor row and ContentValues for
 * its table. The JSON constructor flattens three nested collections into pipe-delimited strings so
 * each fits a single text column, and it also keeps the nested JSON object as text. The cursor
 * constructor reads these back as the stored strings without splitting them. deleted comes only
 * from the server and is false for every row read from the database.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameItem {
    public String region;
    public String locale;
    public String id;
    public String name;
    public String plaintext;
    public int goldTotal;
    public boolean inStore;
    public String image;
    public String unusableMap;
    public String tags;
    public String colloq;
    public String fromItems;
    public String json;
    public long timestamp;

    /**
     * Set from the DELETED flag. Nothing in this class acts on it.
     */
    public boolean deleted;

    /**
     * Missing ID, NAME, PLAINTEXT, TSTAMP, JSON or image.full throws JSONException. GOLD_TOTAL
     * defaults to 0, DELETED to "N", inStore to true and colloq to an empty string.
     */
    public GameItem(String region, String locale, JSONObject json) throws JSONException {
        this.region = region;
        this.locale = locale;
        this.id = json.getString("ID");
        this.name = json.getString("NAME");
        this.plaintext = json.getString("PLAINTEXT");
        this.goldTotal = json.optInt("GOLD_TOTAL");
        this.timestamp = json.getLong("TSTAMP");
        this.deleted = "Y".equals(json.optString("DELETED", "N"));

        JSONObject jsonObj = json.getJSONObject("JSON");
        this.inStore = jsonObj.optBoolean("inStore", true);
        this.image = jsonObj.getJSONObject("image").getString("full");
        this.colloq = jsonObj.optString("colloq");

        // 사용 불가 MAP 정보 -> String
        final StringBuffer sb = new StringBuffer();
        // Only maps whose value is false are recorded, each wrapped in its own pair of pipes:
        // {"1":true,"10":false} gives "|10|", and a missing maps object gives "". The wrapping
        // means a substring test for |10| cannot match |100|. getBoolean throws if a value is not
        // a boolean.
        final JSONObject map = jsonObj.optJSONObject("maps");
        if (map != null) {
            final Iterator<String> maps = map.keys();

            String key;
            while (maps.hasNext()) {
                key = maps.next();
                if (!map.getBoolean(key))
                    sb.append("|").append(key).append("|");
            }
        }
        this.unusableMap = sb.toString();

        // TAG 정보 Array->String
        sb.setLength(0);
        final JSONArray tag = jsonObj.optJSONArray("tags");
        if (tag != null)
            for (int i = 0; i < tag.length(); i++)
                sb.append("|").append(tag.getString(i)).append("|");
        this.tags = sb.toString();

        // FROM 정보 Array->String
        sb.setLength(0);
        final JSONArray from = jsonObj.optJSONArray("from");
        if (from != null)
            for (int i = 0; i < from.length(); i++)
                sb.append("|").append(from.getString(i)).append("|");
        this.fromItems = sb.toString();

        // Stores the nested JSON object, not the outer one, so ID and TSTAMP are not inside it.
        this.json = jsonObj.toString();
    }

    public GameItem(Cursor c) {
        this.region = c.getString(c.getColumnIndex("item_region"));
        this.locale = c.getString(c.getColumnIndex("item_locale"));
        this.id = c.getString(c.getColumnIndex("item_id"));
        this.name = c.getString(c.getColumnIndex("item_name"));
        this.plaintext = c.getString(c.getColumnIndex("item_plaintext"));
        this.goldTotal = c.getInt(c.getColumnIndex("item_gold_total"));
        // in_store is read back as an int, with 1 meaning true. toContentValues puts the boolean,
        // which Android stores in SQLite as 1 or 0.
        this.inStore = c.getInt(c.getColumnIndex("item_in_store")) == 1;
        this.image = c.getString(c.getColumnIndex("item_image"));
        this.unusableMap = c.getString(c.getColumnIndex("item_unusable_map"));
        this.tags = c.getString(c.getColumnIndex("item_tag"));
        this.colloq = c.getString(c.getColumnIndex("item_colloq"));
        this.fromItems = c.getString(c.getColumnIndex("item_fromItem"));
        this.timestamp = c.getLong(c.getColumnIndex("item_timestamp"));
        this.deleted = false;
        // item_json is optional in the cursor, so queries that leave it out still map, with json
        // set to null.
        if (c.getColumnIndex("item_json") >= 0)
            this.json = c.getString(c.getColumnIndex("item_json"));
        else
            this.json = null;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("item_region", this.region);
        cv.put("item_locale", this.locale);
        cv.put("item_id", this.id);
        cv.put("item_name", this.name);
        cv.put("item_plaintext", this.plaintext);
        cv.put("item_gold_total", this.goldTotal);
        cv.put("item_in_store", this.inStore);
        cv.put("item_image", this.image);
        cv.put("item_unusable_map", this.unusableMap);
        cv.put("item_tag", this.tags);
        cv.put("item_colloq", this.colloq);
        cv.put("item_fromItem", this.fromItems);
        cv.put("item_json", this.json);
        cv.put("item_timestamp", this.timestamp);

        return cv;
    }

}
