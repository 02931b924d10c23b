package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

import com.jaltalio.lolguide.client.support.AppHelper;

/**
 * Opens the URL that a basic-info button (guides, statistics, counter "more") carries in its tag.
 */
class BasicInfoLinkClickListener implements View.OnClickListener {

	final ChampionBasicInfoFragment fragment;

	BasicInfoLinkClickListener(ChampionBasicInfoFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The clicked view's tag must hold the URL as a String.
	 */
	@Override
	public void onClick(View v) {
		String url = (String) v.getTag();
		AppHelper.openUrl(fragment.context, url);
	}
}
