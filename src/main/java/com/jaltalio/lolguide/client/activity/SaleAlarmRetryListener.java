package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;

/**
 * 알림 등록 재시도 리스너
 */
class SaleAlarmRetryListener implements DialogInterface.OnClickListener {
	
	final SaleAlarmRegistrationListener	owner;
	private final SaleAlarm				alarm;
	
	SaleAlarmRetryListener(final SaleAlarmRegistrationListener owner, final SaleAlarm alarm) {
		this.owner	= owner;
		this.alarm	= alarm;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The retry uses the same alarmRegistrationListener, so another failure reopens this dialog.
		SaleAlarmManager.registerAlarmAsync(owner.activity.context, alarm, owner.activity.alarmRegistrationListener);
	}
}
