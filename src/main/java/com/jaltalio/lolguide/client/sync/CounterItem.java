/*
 * Holds one ranked counter entry for a champion: a Strong or Weak matchup that points at another
 * champion by id. The entry moves between three forms: a server JSON object, a database cursor
 * row, and ContentValues for the counter_item table. The JSON constructor leaves image and name
 * null, because those two values arrive only through the champion join that the cursor constructor
 * reads. toContentValues writes neither of them back.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class CounterItem {
    public String region;
    public String locale;
    public String championId;
    public String type;         // Weak, Strong
    public int orderIdx;
    public String counterId;
    public String image;
    public String name;

    /**
     * Region, locale, owner champion and type come from the caller, and ORDER_IDX and COUNTER_ID
     * come from the object. getInt and getString throw JSONException when a key is missing, so one
     * malformed entry fails the caller's parse.
     */
    public CounterItem(String region, String locale, String championId, String type, JSONObject json) throws JSONException {
        this.region = region;
        this.locale = locale;
        this.championId = championId;
        this.type = type;
        this.orderIdx = json.getInt("ORDER_IDX");
        this.counterId = json.getString("COUNTER_ID");
        this.image = null;
        this.name = null;
    }

    /**
     * Expects a row from the joined query, which also carries champion_image and champion_name. A
     * cursor over counter_item alone lacks those two columns.
     */
    public CounterItem(Cursor c) {
        this.region = c.getString(c.getColumnIndex("counter_item_region"));
        this.locale = c.getString(c.getColumnIndex("counter_item_locale"));
        this.championId = c.getString(c.getColumnIndex("counter_item_champion_id"));
        this.type = c.getString(c.getColumnIndex("counter_item_type"));
        this.orderIdx = c.getInt(c.getColumnIndex("counter_item_order_idx"));
        this.counterId = c.getString(c.getColumnIndex("counter_item_counter_id"));
        this.image = c.getString(c.getColumnIndex("champion_image"));
        this.name = c.getString(c.getColumnIndex("champion_name"));
    }

    /**
     * Only the six counter_item columns are written. Image and name are left out, so they are
     * filled only when the row is read back through the champion join.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("counter_item_region", this.region);
        cv.put("counter_item_locale", this.locale);
        cv.put("counter_item_champion_id", this.championId);
        cv.put("counter_item_type", this.type);
        cv.put("counter_item_order_idx", this.orderIdx);
        cv.put("counter_item_counter_id", this.counterId);
        return cv;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("region:").append(this.region);
        sb.append(",locale:").append(this.locale);
        sb.append(",championId:").append(this.championId);
        sb.append(",type:").append(this.type);
        sb.append(",orderIdx:").append(this.orderIdx);
        sb.append(",counterId:").append(this.counterId);
        sb.append(",image:").append(this.image);
        sb.append(",name:").append(this.name);

        return sb.toString();
    }
}
