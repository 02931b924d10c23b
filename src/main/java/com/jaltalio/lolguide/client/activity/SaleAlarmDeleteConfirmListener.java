package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client.query.SaleAlarm;

/**
 * 삭제 확인 창 YES 리스너
 */
class SaleAlarmDeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final SaleAlarmDeleteClickListener	owner;
	private final SaleAlarm			item;
	
	SaleAlarmDeleteConfirmListener(final SaleAlarmDeleteClickListener owner, final SaleAlarm item) {
		this.owner	= owner;
		this.item	= item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Unregisters the item's alarm asynchronously. The activity's alarmRegistrationListener
		// receives success or failure.
		SaleAlarmManager.unregisterAlarmAsync(owner.activity.context, item.alarm, owner.activity.alarmRegistrationListener);
	}
}
