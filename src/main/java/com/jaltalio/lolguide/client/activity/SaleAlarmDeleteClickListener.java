/*
 * Asks for confirmation before deleting a sale alarm. A click on a view tagged with a SaleAlarm
 * opens a dialog whose confirm button hands the alarm to SaleAlarmDeleteConfirmListener, while
 * cancel just closes it.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.view.View;

import com.jaltalio.lolguide.client.query.SaleAlarm;
import com.jaltalio.lolguide.client2.R;

/**
 * 삭제 버튼 클릭 리스너
 */
class SaleAlarmDeleteClickListener implements View.OnClickListener {
	
	final SaleHistoryListActivity	activity;
	
	SaleAlarmDeleteClickListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views without a SaleAlarm tag do nothing.
		if(tag != null && (tag instanceof SaleAlarm)) {
			SaleAlarm		alarm	= (SaleAlarm) tag;
			AlertDialog.Builder	builder	= new AlertDialog.Builder(activity.context);
			builder.setMessage(R.string.sale_alarm_delete_confirm);
			builder.setNegativeButton(R.string.cancel, null);
			// The confirm listener gets this click listener as its owner and reaches the activity
			// through it.
			builder.setPositiveButton(R.string.confirm, new SaleAlarmDeleteConfirmListener(this, alarm));
			
			builder.show();
		}
	}
}
