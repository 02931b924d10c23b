/*
 * Handles taps in HomeFragment's sale-champion and sale-skin grids. It opens the sale history
 * detail screen for the tapped SaleItem, passing its sale sequence under the "seq" extra.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.activity.SaleHistoryDetailActivity;
import com.jaltalio.lolguide.client.query.SaleItem;

class HomeSaleItemClickListener implements AdapterView.OnItemClickListener {
	
	final HomeFragment fragment;
	
	HomeSaleItemClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// The grid's adapter must hold SaleItem objects, or this cast throws. A null item at the
		// tapped position is ignored.
		SaleItem item = (SaleItem)parent.getItemAtPosition(pos);
		
		if (item != null) {
			// only sale types 2 and 3 open the sale detail screen
			switch (item.type) {
				case 2: 
				case 3: {
					Intent intent = new Intent(fragment.context, SaleHistoryDetailActivity.class);
					intent.putExtra("seq", item.saleSeq);
					fragment.startActivity(intent);
					break;
				} 
			}
		}
	}
	
}
