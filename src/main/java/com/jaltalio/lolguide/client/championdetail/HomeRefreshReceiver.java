/*
 * Reloads HomeFragment's local sections and refetches its news when either refresh action arrives.
 * The action check repeats the filter that HomeFragment registers this receiver with.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class HomeRefreshReceiver extends BroadcastReceiver {
	
	final HomeFragment fragment;
	
	HomeRefreshReceiver(HomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME".equals(action)
				|| "com.jaltalio.lolguide.client.broadcast.REFRESH".equals(action)) {
			fragment.loadHome();
			
			// Makes the news section visible before the new request starts, so its progress bar
			// can be seen.
			fragment.newsGroup.setVisibility(View.VISIBLE);
			fragment.loadNews();
		}
	}
	
}
