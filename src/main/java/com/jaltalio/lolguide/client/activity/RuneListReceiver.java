/*
 * Broadcast receiver that reloads the activity's rune list when either the CHANGED_RUNE or the
 * REFRESH action arrives; any other action is ignored.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 룬 변경 Broadcast 리스너
 */
class RuneListReceiver extends BroadcastReceiver {
	
	final RuneListActivity	activity;
	
	RuneListReceiver(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.jaltalio.lolguide.client.broadcast.CHANGED_RUNE".equals(action)
				|| "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action)) {
			activity.reloadRunes();
		}
	}
}
