/*
 * Dialog button handler that finishes the sale history detail screen. The which argument is
 * ignored, so any button it is attached to closes the screen.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

/**
 * 다이얼로그 확인 시 화면 종료 리스너
 */
class SaleHistoryDetailCloseListener implements DialogInterface.OnClickListener {
	
	final SaleHistoryDetailActivity	activity;
	
	SaleHistoryDetailCloseListener(final SaleHistoryDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
