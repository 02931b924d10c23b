/*
 * Opens SaleAlarmSettingActivity for a result with request code 0, so that screen's result comes
 * back to the list activity under that code.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Intent;
import android.view.View;

/**
 * 설정 클릭 리스너
 */
class SaleAlarmSettingClickListener implements View.OnClickListener {
	
	final SaleHistoryListActivity	activity;
	
	SaleAlarmSettingClickListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent in = new Intent(activity.context, SaleAlarmSettingActivity.class);
		activity.startActivityForResult(in, 0);
	}
}
