/*
 * Broadcast receiver that reloads the activity's summoner spell list when CHANGED_SUMMONER_SPELL
 * or REFRESH arrives. RuneListReceiver also handles REFRESH, so one such broadcast reloads both
 * lists when both receivers are registered.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 소환사 주문 변경 Broadcast 리스너
 */
class SummonerSpellListReceiver extends BroadcastReceiver {
	
	final SummonerSpellListActivity	activity;
	
	SummonerSpellListReceiver(final SummonerSpellListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.jaltalio.lolguide.client.broadcast.CHANGED_SUMMONER_SPELL".equals(action)
				|| "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action)) {
			activity.reloadSpells();
		}
	}
}
