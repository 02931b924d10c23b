package com.jaltalio.lolguide.client.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client2.R;

/**
 * DB 내보내기 리스너
 */
class DbExportListener implements DialogInterface.OnClickListener {
	
	final AppInfoActivity	activity;
	
	DbExportListener(final AppInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The success toast shows only if startExport returns normally. Any
			// exception is logged and the fail toast shows instead.
			activity.startExport();
			AppHelper.showToast(activity.context, R.string.debug_db_export_success, Toast.LENGTH_SHORT);
		} catch(Exception e) {
			Logger.error("PerfectLolGuide", e);
			AppHelper.showToast(activity.context, R.string.debug_db_export_fail, Toast.LENGTH_SHORT);
		}
	}
}
