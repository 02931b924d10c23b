/*
 * Dialog button handler that starts the export again by calling startExport on the activity, with
 * no result check or error handling here.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

/**
 * DB 내보내기 실행 리스너
 */
class ExportRetryListener implements DialogInterface.OnClickListener {
	
	final AppInfoActivity	activity;
	
	ExportRetryListener(final AppInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startExport();
	}
}
