/*
 * Holds one news entry read from a JSON object under the keys SEQ, TYPE, TITLE, URL and TSTAMP,
 * and any missing or mistyped key makes the constructor throw JSONException.
 */
package com.jaltalio.lolguide.client.adapter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {

    public int seq;
    public String type;
    public String title;
    public String url;
    public long timestamp;

    public NewsItem(JSONObject jobj) throws JSONException {
        seq = jobj.getInt("SEQ");
        type = jobj.getString("TYPE");
        title = jobj.getString("TITLE");
        url = jobj.getString("URL");
        timestamp = jobj.getLong("TSTAMP");
    }

}
