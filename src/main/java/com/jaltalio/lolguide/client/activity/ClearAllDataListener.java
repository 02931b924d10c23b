/*
 * Restarts the app from IntroActivity when the dialog button is pressed: it broadcasts the
 * CLEAR_ALL_ACTIVITIES action, starts IntroActivity, then finishes the settings screen itself.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 전체 화면 종료 후 인트로 재시작 리스너
 */
class ClearAllDataListener implements DialogInterface.OnClickListener {
	
	final SettingActivity	activity;
	
	ClearAllDataListener(final SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent clearIntent = new Intent("com.jaltalio.lolguide.client.broadcast.CLEAR_ALL_ACTIVITIES");
		activity.context.sendBroadcast(clearIntent);
		
		Intent in = new Intent(activity.context, IntroActivity.class);
		activity.startActivity(in);
		
		activity.finish();
	}
}
