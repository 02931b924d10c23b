/*
 * Receives the results of async alarm register and unregister calls for SaleHistoryListActivity.
 * Both successes refresh the alarm items. Each failure opens a dialog whose confirm button retries
 * the same operation through SaleAlarmRetryListener or SaleAlarmCancelListener, which reuse the
 * activity's alarmRegistrationListener.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;

import com.jaltalio.lolguide.client.sync.SaleAlarm;
import com.jaltalio.lolguide.client.sync.SaleAlarmListener;
import com.jaltalio.lolguide.client2.R;

/**
 * 알림 등록/해제 리스너
 */
class SaleAlarmRegistrationListener implements SaleAlarmListener {
	
	final SaleHistoryListActivity	activity;
	
	SaleAlarmRegistrationListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRegistered(SaleAlarm item) {
		activity.refreshAlarmItems();
	}
	
	@Override
	public void onUnregistered(SaleAlarm item) {
		activity.refreshAlarmItems();
	}
	
	@Override
	public void onRegisterFailed(SaleAlarm item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setMessage(R.string.sale_alarm_registering_failed);
		builder.setNegativeButton(R.string.cancel, null);
		// Cancel only closes the dialog, and the failed item gets no further callback.
		builder.setPositiveButton(R.string.confirm, new SaleAlarmRetryListener(this, item));
		
		builder.show();
	}
	
	@Override
	public void onUnregisterFailed(SaleAlarm item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
		builder.setMessage(R.string.sale_alarm_registering_failed);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm, new SaleAlarmCancelListener(this, item));
		
		builder.show();
	}
}
