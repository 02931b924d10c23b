/*
 * Holds one champion on sale, linked to a sale by its sequence number. It moves the champion
 * between server JSON, a cursor row and ContentValues for the sale_champion columns.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로컬 DB -> 세일된 챔피언 테이블 데이터 wrapper
 */
public class SaleChampion
{
	public int seq;
	public String championId;
	public int priceRp;
	
	/**
	 * seq comes from the caller, not the JSON. The object supplies KEY as the champion id and GOLD
	 * as the RP price.
	 */
	public SaleChampion(int seq, JSONObject json) throws JSONException
	{
		this.seq = seq;
		this.championId = json.getString("KEY");
		this.priceRp = json.getInt("GOLD");
	}
	
	public SaleChampion(Cursor cursor)
	{
		this.seq = cursor.getInt(cursor.getColumnIndex("sale_champion_sale_seq"));
		this.championId = cursor.getString(cursor.getColumnIndex("sale_champion_champion_id"));
		this.priceRp = cursor.getInt(cursor.getColumnIndex("sale_champion_price_rp"));
	}
	
	public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("sale_champion_sale_seq", this.seq);
        values.put("sale_champion_champion_id", this.championId);
        values.put("sale_champion_price_rp", this.priceRp);
        
        return values;
    }
}
