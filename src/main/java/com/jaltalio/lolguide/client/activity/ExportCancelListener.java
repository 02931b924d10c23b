/*
 * Dialog click listener that ignores which dialog and button fired and hands every click to the
 * AppInfoActivity given at construction.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;

/**
 * 내보내기 종료 리스너
 */
class ExportCancelListener implements DialogInterface.OnClickListener {
	
	final AppInfoActivity	activity;
	
	ExportCancelListener(final AppInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming ends the export run.
		activity.finishExport();
	}
}
