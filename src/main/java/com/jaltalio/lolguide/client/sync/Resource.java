/*
 * Represents one resource row: its seq, the owner type and key it belongs to, a main and a
 * thumbnail URL with file names, an order index and a timestamp. It is built either from a server
 * JSON item or from a cursor row. toContentValues writes the same ten columns that the cursor
 * constructor reads.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Resource
{
	/**
	 * seq alone identifies the row when ResourceSync deletes it.
	 */
	public int     seq;
	public String  resourceType;
	public String  resourceKey;
	public String  type;
	public String  url;
	public String  filename;
	public String  thumbUrl;
	public String  thumbFilename;
	public int     orderIndex;
	public long    timestamp;
	public boolean deleted;
	
	
	
	public Resource(JSONObject json) throws JSONException
	{
		this.seq            = json.getInt("SEQ");
		this.resourceType   = json.getString("RESOURCE_TYPE");
		this.resourceKey    = json.getString("RESOURCE_KEY");
		this.type           = json.getString("TYPE");
		this.url            = json.getString("URL");
		this.filename       = json.getString("FILENAME");
		this.thumbUrl       = json.getString("T_URL");
		this.thumbFilename  = json.getString("T_FILENAME");
		this.orderIndex     = json.getInt("ORDER_IDX");
		this.timestamp      = json.getLong("TSTAMP");
		// An absent DELETED counts as "N".
		this.deleted        = "Y".equals(json.optString("DELETED", "N"));
	}
	
	/**
	 * The cursor must contain all ten resource_ columns; the raw queries in ResourceSync select
	 * exactly these.
	 */
	public Resource(Cursor c)
	{
		this.seq           = c.getInt(c.getColumnIndex("resource_seq"));
		this.resourceType  = c.getString(c.getColumnIndex("resource_resource_type"));
		this.resourceKey   = c.getString(c.getColumnIndex("resource_resource_key"));
		this.type          = c.getString(c.getColumnIndex("resource_type"));
		this.url           = c.getString(c.getColumnIndex("resource_url"));
		this.filename      = c.getString(c.getColumnIndex("resource_filename"));
		this.thumbUrl      = c.getString(c.getColumnIndex("resource_t_url"));
		this.thumbFilename = c.getString(c.getColumnIndex("resource_t_filename"));
		this.orderIndex    = c.getInt(c.getColumnIndex("resource_order_index"));
		this.timestamp     = c.getLong(c.getColumnIndex("resource_timestamp"));
		// Stored rows are always live, because flagged items are deleted rather than stored.
		this.deleted       = false;
	}
	
	
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// deleted has no column.
		cv.put("resource_seq", this.seq);
		cv.put("resource_resource_type", this.resourceType);
		cv.put("resource_resource_key", this.resourceKey);
		cv.put("resource_type", this.type);
		cv.put("resource_url", this.url);
		cv.put("resource_filename", this.filename);
		cv.put("resource_t_url", this.thumbUrl);
		cv.put("resource_t_filename", this.thumbFilename);
		cv.put("resource_order_index", this.orderIndex);
		cv.put("resource_timestamp", this.timestamp);
		return cv;
	}
}
