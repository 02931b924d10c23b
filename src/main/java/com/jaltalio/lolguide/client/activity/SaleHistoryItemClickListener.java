/*
 * Opens SaleHistoryDetailActivity for the tapped list row, passing the Sale's seq as the "seq"
 * extra.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.query.Sale;

/**
 * 리스트 클릭 리스너
 */
class SaleHistoryItemClickListener implements AdapterView.OnItemClickListener {
	
	final SaleHistoryListActivity	activity;
	
	SaleHistoryItemClickListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Sale item = (Sale) adapter.getItemAtPosition(position);
		// Rows whose adapter item is null open nothing; the cast above assumes the adapter holds
		// Sale objects.
		if(item != null) {
			Intent in = new Intent(activity.context, SaleHistoryDetailActivity.class);
			in.putExtra("seq", item.seq);
			
			activity.startActivity(in);
		}
	}
}
