/*
 * Handles the download-info request. On success it clears the activity's database and starts a
 * sync only if clearing returns true; on error it shows the retry dialog. The response data is not
 * read.
 */
package com.jaltalio.lolguide.client.activity;

import org.json.JSONObject;

import com.jaltalio.lolguide.client.net.ApiListener;

/**
 * 다운로드 정보 요청 리스너
 */
class DownloadCallback implements ApiListener {
	
	final AppInfoActivity	activity;
	
	DownloadCallback(final AppInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onSuccess(String region, String locale, JSONObject data, String resMessage) {
		// The sync starts only when clearDatabase returns true.
		if(activity.clearDatabase()) {
			activity.startSync();
		}
	}
	
	@Override
	public void onError(String region, String locale, String resCode, String resMessage) {
		activity.showRetryDialog();
	}
}
