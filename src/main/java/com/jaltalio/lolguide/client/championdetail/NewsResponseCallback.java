/*
 * Receives the home news response, turns its "items" array into NewsItem objects stored in
 * HomeFragment.news, and then has the fragment render them. A response that fails to parse, or an
 * error callback, shows the fail group with its retry text and hides the progress bar and the
 * list.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

import com.jaltalio.lolguide.client.adapter.NewsItem;
import com.jaltalio.lolguide.client.net.ApiListener;
import com.jaltalio.lolguide.client.support.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NewsResponseCallback implements ApiListener {
	
	final HomeFragment fragment;
	
	NewsResponseCallback(HomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onSuccess(String region, String locale, JSONObject data, String resMessage) {
		try {
			final JSONArray items = data.getJSONArray("items");
			
			// news is replaced before parsing, so a failure partway through leaves it holding the
			// items parsed up to that point.
			fragment.news = new ArrayList();
			
			for (int i = 0; i < items.length(); i++) {
				NewsItem item = new NewsItem(items.getJSONObject(i));
				fragment.news.add(item);
			}
			
			fragment.showNews();
		} catch (JSONException e) {
			fragment.newsFailGroup.setVisibility(View.VISIBLE);
			fragment.newsProgress.setVisibility(View.GONE);
			fragment.newsList.setVisibility(View.GONE);
			
			Logger.error("PerfectLolGuide", e);
		}
	}
	
	@Override
	public void onError(String region, String locale, String resCode, String resMessage) {
		fragment.newsFailGroup.setVisibility(View.VISIBLE);
		fragment.newsProgress.setVisibility(View.GONE);
		fragment.newsList.setVisibility(View.GONE);
	}
	
}
