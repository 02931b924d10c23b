/*
 * Opens the link of a news row built by HomeFragment.showNews, reading the NewsItem from the row's
 * tag. A tag that is not a NewsItem, or an item with a blank URL, does nothing.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

import com.jaltalio.lolguide.client.adapter.NewsItem;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.StringUtils;

class HomeNewsClickListener implements View.OnClickListener {
	
	final HomeFragment fragment;
	
	HomeNewsClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		if (tag != null && (tag instanceof NewsItem)) {
			NewsItem item = (NewsItem)tag;
			if (StringUtils.isNotBlank(item.url)) {
				AppHelper.openUrl(fragment.context, item.url);
			}
		}
	}
	
}
