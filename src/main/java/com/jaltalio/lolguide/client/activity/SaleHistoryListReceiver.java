/*
 * Broadcast receiver for the sale history list. CHANGED_HOME reloads the items with
 * loadItems(true), and GCM_REGISTERED refreshes the alarm panels with updateAlarmPanels(false).
 * Other actions are ignored.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 홈/알림 Broadcast 리스너
 */
class SaleHistoryListReceiver extends BroadcastReceiver {
	
	final SaleHistoryListActivity	activity;
	
	SaleHistoryListReceiver(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME".equals(action)) {
			activity.loadItems(true);
		} else if("com.jaltalio.lolguide.client.broadcast.GCM_REGISTERED".equals(action)) {
			activity.updateAlarmPanels(false);
		}
	}
}
