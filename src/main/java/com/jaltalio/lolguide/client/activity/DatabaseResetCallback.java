/*
 * When a sync completes, saves timestamp 0 under key 12, deletes all banner rules in the writable
 * database, and exports the database under a file named region-locale.db. It then asks the
 * activity to export the next region. Any exception in these steps is logged and the retry dialog
 * is shown instead, so a failure never moves on to the next region.
 */
package com.jaltalio.lolguide.client.activity;

import android.database.sqlite.SQLiteDatabase;

import com.jaltalio.lolguide.client.provider.LolGuideDatabase;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.SyncListener;
import com.jaltalio.lolguide.client.sync.BannerRuleDao;
import com.jaltalio.lolguide.client.sync.Timestamps;

/**
 * DB 초기화 콜백
 */
class DatabaseResetCallback implements SyncListener {
	
	final AppInfoActivity	activity;
	
	DatabaseResetCallback(final AppInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onComplete() {
		try {
			SQLiteDatabase db = LolGuideDatabase.getInstance(activity.context).getWritableDatabase();
			Timestamps.saveTimestamp(db, activity.context, 12, 0L);
			BannerRuleDao.deleteAll(db, activity.context);
			
			// With saved region "kr" and saved locale "ko_KR", the file name built here is
			// "kr-ko_KR.db".
			StringBuilder buf = new StringBuilder();
			buf.append(AppHelper.getSavedRegion(activity.context))
				.append('-')
				.append(AppHelper.getSavedLocale(activity.context))
				.append('.')
				.append("db");
			
			String dbFileName = buf.toString();
			LolGuideDatabase.exportDatabase(activity.context, dbFileName);
			
			activity.exportNextRegion();
		} catch(Exception e) {
			Logger.error("PerfectLolGuide", e);
			activity.showRetryDialog();
		}
	}
}
