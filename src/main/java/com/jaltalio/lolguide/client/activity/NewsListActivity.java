/*
 * Lists news in pages, loading the next page when the list is scrolled to its end and opening an
 * item's link on tap. NewsListLoadTask is handed this activity and works alongside the shared
 * fields items, loaded, minSeq and hasMore. onScroll reads loaded and hasMore before asking
 * loadNextPage for more. This paging state is saved and restored across recreation, but it is
 * thrown away when the region saved in AppHelper differs from the one stored with it. A receiver
 * for the app's refresh broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.adapter.NewsItem;
import com.jaltalio.lolguide.client.adapter.NewsListAdapter;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class NewsListActivity extends ClearAllActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	Context context = null;
	
	ListView listView = null;
	ArrayList<NewsItem> items = null;
	NewsListAdapter adapter = null;
	
	String region = null;
	
	boolean loaded = false;
	/**
	 * Null until set; it is saved only when non-null and restored only when above zero, since
	 * getInt gives 0 for a missing key.
	 */
	Integer minSeq = null;
	boolean hasMore = true;
	
	private BroadcastReceiver refreshReceiver = new NewsRefreshReceiver(this);
	
	private NewsListLoadTask loadTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_list);

		context = this;

		TextView titleText = (TextView) findViewById(R.id.actionbar_title_text);
		titleText.setText(R.string.news);

		if (savedInstanceState != null) {
			region = savedInstanceState.getString("mStrRegion");
			items = (ArrayList<NewsItem>) savedInstanceState.getSerializable("mItems");
			hasMore = savedInstanceState.getBoolean("mHasMore");
			// The saved key is named for loading but holds the loaded flag.
			loaded = savedInstanceState.getBoolean("mLoading");
			int seq = savedInstanceState.getInt("mMinSeq");
			
			if (seq > 0) {
				minSeq = seq;
			}
		}
		
		if (items == null) items = new ArrayList<NewsItem>();
		
		String currentRegion = AppHelper.getSavedRegion(context);
		
		// A changed region, or no saved region yet, discards old items and resets paging so the
		// first page is fetched for the current region; AppHelper.getSavedRegion must not return
		// null here.
		if (!currentRegion.equals(region)) {
			items.clear();
			loaded = false;
			minSeq = null;
			hasMore = true;
		}
		
		listView = (ListView) findViewById(R.id.news_list_list);
		adapter = new NewsListAdapter(context, R.layout.news_list_item, items);
		// Changes made through the adapter's own add, remove or clear methods redraw the list at
		// once.
		adapter.setNotifyOnChange(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Only the first page is requested here; later pages come from onScroll once loaded is
		// true.
		if (!loaded) loadNextPage();
		listView.setOnScrollListener(this);
		registerRefreshReceiver();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mItems", items);
		outState.putString("mStrRegion", region);
		
		outState.putBoolean("mHasMore", hasMore);
		outState.putBoolean("mLoading", loaded);
		
		if (minSeq != null) outState.putInt("mMinSeq", minSeq);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		unregisterRefreshReceiver();
		super.onDestroy();
	}
	
	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");
		
		registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is caught
			// and logged so onDestroy still reaches super.
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!loaded) return;
		if (!hasMore) return;

		// Fires when the last row is on screen, e.g. first item 5 plus 10 visible equals 15 total;
		// repeat calls while a load runs are absorbed by the task check in loadNextPage.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			loadNextPage();
		}
	}
	
	final void loadNextPage() {
		if (loadTask == null || loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			loadTask = new NewsListLoadTask(this);
			loadTask.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NewsItem item = (NewsItem) parent.getItemAtPosition(position);
		
		// Items without a URL do nothing on tap.
		if (item != null && StringUtils.isNotBlank(item.url)) {
			AppHelper.openUrl(context, item.url);
		}
	}
	
}
