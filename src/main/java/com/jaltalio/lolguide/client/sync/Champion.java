/*
 * Holds one champion, parsed either from a server JSON item or from a database row, and turns it
 * back into column values for the champion table. The server form carries a nested JSON object
 * from which the image file name and the tag list are pulled, and that nested object is also kept
 * whole as a string. Tags are stored as one string with each tag wrapped in pipes. The static
 * helpers split that string, translate each tag through string-array resources and join the
 * results with commas for display.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.io.Serializable;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Champion implements Serializable {

    public String region;
    public String locale;
    public String championId;
    public String key;
    public String name;
    public String title;
    public int priceRp;
    public int priceIp;
    public String image;
    public String tags;
    public String json;
    public long timestamp;
    public boolean deleted;

    /**
     * ID, KEY, NAME, TITLE, TSTAMP, JSON, JSON.image.full and JSON.tags are required and throw
     * JSONException when missing. Prices default to 0 and DELETED defaults to "N", so only an
     * exact "Y" marks the champion deleted.
     */
    public Champion(String region, String locale, JSONObject source) throws JSONException {
        this.region = region;
        this.locale = locale;
        championId = source.getString("ID");
        key = source.getString("KEY");
        name = source.getString("NAME");
        title = source.getString("TITLE");
        priceRp = source.optInt("PRICE_RP");
        priceIp = source.optInt("PRICE_IP");
        timestamp = source.getLong("TSTAMP");
        deleted = "Y".equals(source.optString("DELETED", "N"));
        JSONObject jsonSource = source.getJSONObject("JSON");
        JSONObject imageSource = jsonSource.getJSONObject("image");
        image = imageSource.getString("full");
        JSONArray tagSource = jsonSource.getJSONArray("tags");
        // each tag is stored wrapped in pipes, e.g. "|Mage||Support|"
        StringBuffer tagsBuffer = new StringBuffer();
        for (int i = 0; i < tagSource.length(); i++) {
            tagsBuffer.append("|").append(tagSource.getString(i)).append("|");
        }
        tags = tagsBuffer.toString();
        // json keeps only the nested object, not the whole item; the sync code reparses it to read
        // the passive, spells and skins.
        json = jsonSource.toString();
    }


    /**
     * A champion read from the database is never marked deleted. Every column looked up here must
     * be in the cursor's projection except champion_json; a projection without it leaves json
     * null.
     */
    public Champion(Cursor c) {
        this.region = c.getString(c.getColumnIndex("champion_region"));
        this.locale = c.getString(c.getColumnIndex("champion_locale"));
        this.championId = c.getString(c.getColumnIndex("champion_id"));
        this.key = c.getString(c.getColumnIndex("champion_key"));
        this.name = c.getString(c.getColumnIndex("champion_name"));
        this.title = c.getString(c.getColumnIndex("champion_title"));
        this.priceRp = c.getInt(c.getColumnIndex("champion_price_rp"));
        this.priceIp = c.getInt(c.getColumnIndex("champion_price_ip"));
        this.image = c.getString(c.getColumnIndex("champion_image"));
        this.tags = c.getString(c.getColumnIndex("champion_tag"));
        this.timestamp = c.getLong(c.getColumnIndex("champion_timestamp"));
        this.deleted = false;

        if (c.getColumnIndex("champion_json") >= 0) {
            this.json = c.getString(c.getColumnIndex("champion_json"));
        } else {
            this.json = null;
        }
    }


    /**
     * deleted is not written; a deleted champion is removed by the DAO with a delete instead of
     * being stored.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("champion_region", region);
        cv.put("champion_locale", locale);
        cv.put("champion_id", championId);
        cv.put("champion_key", key);
        cv.put("champion_name", name);
        cv.put("champion_title", title);
        cv.put("champion_price_rp", priceRp);
        cv.put("champion_price_ip", priceIp);
        cv.put("champion_image", image);
        cv.put("champion_tag", tags);
        cv.put("champion_json", json);
        cv.put("champion_timestamp", timestamp);
        return cv;
    }

    /**
     * StringTokenizer skips empty tokens, so "|Mage||Support|" yields {"Mage", "Support"} and an
     * empty string yields an empty array.
     */
    public static String[] splitTags(String tags) {
        StringTokenizer st = new StringTokenizer(tags, "|");
        String[] result = new String[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) {
            result[index] = st.nextToken();
            index++;
        }
        return result;
    }

    /**
     * Each tag is passed through StringArrayCache.translateString with the tag code and value
     * arrays; when that returns blank text, the raw tag is kept.
     */
    public static String[] localizeTags(Context context, String tags) {
        String[] arr = splitTags(tags);
        for (int i = 0; i < arr.length; i++) {
            String localized = StringArrayCache.translateString(context, R.array.champion_tag_code_arr, R.array.champion_tag_value_arr, arr[i]);
            if (StringUtils.isNotBlank(localized)) {
                arr[i] = localized;
            }
        }
        return arr;
    }

    /**
     * "|Mage||Support|" becomes "Mage, Support", with each part localized where a translation
     * exists; a string with no tags gives an empty string.
     */
    public static String formatTags(Context context, String tags) {
        String[] arr = localizeTags(context, tags);
        StringBuffer sb = new StringBuffer();
        for (String str : arr) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(str);
        }
        return sb.toString();
    }

}
