/*
 * Opens the URL stored as a String in the clicked view's tag through AppHelper.openUrl; a tag that
 * is not a String throws ClassCastException here.
 */
package com.jaltalio.lolguide.client.activity;

import android.view.View;

import com.jaltalio.lolguide.client.support.AppHelper;

/**
 * 상세 화면 URL 클릭 리스너
 */
class SaleHistoryDetailClickListener implements View.OnClickListener {
	
	final SaleHistoryDetailActivity	activity;
	
	SaleHistoryDetailClickListener(final SaleHistoryDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		final String url = (String) v.getTag();
		AppHelper.openUrl(activity.context, url);
	}
}
