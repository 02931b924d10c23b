/*
 * Opens ChampionDetailActivity for the champion whose SaleAlarm sits in the clicked view's tag,
 * passing the champion id as the "id" extra.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Intent;
import android.view.View;

import com.jaltalio.lolguide.client.query.SaleAlarm;

/**
 * 챔피언 클릭 리스너
 */
class ChampionItemClickListener implements View.OnClickListener {
	
	final SaleHistoryListActivity	activity;
	
	ChampionItemClickListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only views tagged with a SaleAlarm react. instanceof also rejects null.
		if(tag != null && (tag instanceof SaleAlarm)) {
			SaleAlarm alarm = (SaleAlarm) tag;
			Intent in = new Intent(activity.context, ChampionDetailActivity.class);
			in.putExtra("id", alarm.championId);
			// Alarms of type 2 also pass "skin" as true; any other type sends no "skin" extra at
			// all.
			if(alarm.alarm.type == 2) {
				in.putExtra("skin", true);
			}
			
			activity.startActivity(in);
		}
	}
}
