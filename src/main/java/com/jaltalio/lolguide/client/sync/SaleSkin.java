/*
 * Carries one skin entry of a sale, tying the skin id from KEY and the price from GOLD to the
 * owning sale's sequence, and maps them to sale_skin columns.
 */
package com.jaltalio.lolguide.client.sync;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleSkin {
	
	public int saleSeq;
	public String skinId;
	public int price;
	
	// ================================
	// constructor
	// ================================
	public SaleSkin(int saleSeq, JSONObject json) throws JSONException {
		this.saleSeq = saleSeq;
		
		this.skinId = json.getString("KEY");
		this.price = json.getInt("GOLD");
	}
	
	public ContentValues toContentValues() {
		ContentValues ret = new ContentValues();
		ret.put("sale_skin_sale_seq", saleSeq);
		ret.put("sale_skin_skin_id", skinId);
		ret.put("sale_skin_price_rp", price);
		return ret;
	}
}
