package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Alias.
 */
public class Alias {
	/** The region. */
	public String region;

	/** The locale. */
	public String locale;

	/** The seq. */
	public int seq;

	/** The type. */
	public String type;

	/** The key. */
	public String key;

	/** The field. */
	public String field;

	/** The value. */
	public String value;

	/** The timestamp. */
	public long timestamp;

	/** The deleted. */
	public boolean deleted;

	/**
	 * Instantiates a new alias.
	 *
	 * @param region
	 *            the region
	 * @param locale
	 *            the locale
	 * @param json
	 *            the json
	 * @throws JSONException
	 *             the jSON exception
	 */
	public Alias(String region, String locale, JSONObject json)
			throws JSONException {
		this.region = region;
		this.locale = locale;

		seq = json.getInt("SEQ");
		type = json.getString("TYPE");
		key = json.getString("KEY");
		field = json.getString("FIELD");
		value = json.getString("VALUE");
		timestamp = json.getLong("TSTAMP");
		// Only an explicit "Y" marks the alias deleted. A missing DELETED field counts as "N".
		deleted = ("Y".equals(json.optString("DELETED", "N")));
	}

	/**
	 * Instantiates a new alias from a cursor row.
	 *
	 * @param c
	 *            the cursor
	 */
	public Alias(Cursor c) {
		// Each column must exist in the cursor, otherwise getColumnIndex returns -1 and the read
		// fails.
		seq = c.getInt(c.getColumnIndex("alias_seq"));
		region = c.getString(c.getColumnIndex("alias_region"));
		locale = c.getString(c.getColumnIndex("alias_locale"));
		type = c.getString(c.getColumnIndex("alias_type"));
		key = c.getString(c.getColumnIndex("alias_key"));
		field = c.getString(c.getColumnIndex("alias_field"));
		value = c.getString(c.getColumnIndex("alias_value"));
		timestamp = c.getLong(c.getColumnIndex("alias_timestamp"));
		// Rows read back from the table are never treated as deleted.
		deleted = false;
	}

	/**
	 * To content values.
	 *
	 * @return the content values
	 */
	public ContentValues toContentValues() {
		// The deleted flag is not stored. Only the identifying and value columns are written.
		ContentValues values = new ContentValues();

		values.put("alias_seq", seq);
		values.put("alias_region", region);
		values.put("alias_locale", locale);
		values.put("alias_type", type);
		values.put("alias_key", key);
		values.put("alias_field", field);
		values.put("alias_value", value);
		values.put("alias_timestamp", timestamp);

		return values;
	}
}
