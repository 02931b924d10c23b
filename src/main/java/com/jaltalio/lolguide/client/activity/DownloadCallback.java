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
	public void onSuccess(String serviceCode, String subCode, JSONObject result, String tag) {
		String url = result.optString("URL");
		long size = result.optLong("SIZE");
		
		// The clear receiver is registered only when clearDatabase returns true.
		if(activity.clearDatabase()) {
			activity.startSync();
		}
	}
	
	@Override
	public void onError(String serviceCode, String subCode, String status, String message) {
		// Any API error offers a retry.
		activity.showRetryDialog();
	}
}
