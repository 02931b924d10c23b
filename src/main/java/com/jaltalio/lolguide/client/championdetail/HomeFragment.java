/*
 * Builds the home screen from locally stored data and a news list fetched over the network.
 * onViewCreated wires the views, adapters and listeners. loadHome then fills the free-rotation
 * strip, the sale grids and the hot-champion grids from SaleLoader, HotChampionSync and
 * HotChampionQuery. News comes either from saved state or from an async request whose callback,
 * NewsResponseCallback, fills the news field and calls showNews. A receiver registered on each
 * view creation reruns loadHome and loadNews when a refresh action arrives. Helper classes in this
 * package read and write the package-private fields (context, news and the news views), so those
 * fields must stay visible to them.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jaltalio.lolguide.client.activity.ChampionDetailActivity;
import com.jaltalio.lolguide.client.activity.NewsListActivity;
import com.jaltalio.lolguide.client.activity.SaleHistoryListActivity;
import com.jaltalio.lolguide.client.adapter.HomeItemAdapter;
import com.jaltalio.lolguide.client.adapter.HomeSaleAdapter;
import com.jaltalio.lolguide.client.adapter.NewsItem;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.sync.HotChampion;
import com.jaltalio.lolguide.client.sync.HotChampionSync;
import com.jaltalio.lolguide.client.query.HotChampionQuery;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client.net.ApiListener;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.widget.NonScrollableGridView;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Set to the host activity in onViewCreated and null before then. The listeners and the news
	 * callback in this package read it to start activities and open URLs.
	 */
	Context context;
	
	private Button saleHistoryBtn1 = null;
	private Button saleHistoryBtn2 = null;
	
	private Button popMoreBtn = null;
	private Button winMoreBtn = null;
	
	private Button newsBtn = null;
	
	private ViewGroup freeRotationGroup = null;
	
	private ViewGroup saleChampionGroup = null;
	private ViewGroup saleSkinGroup = null;
	private ViewGroup popChampionGroup = null;
	private ViewGroup winChampionGroup = null;
	
	private NonScrollableGridView saleChampionGrid = null;
	private NonScrollableGridView saleSkinGrid = null;
	private NonScrollableGridView popChampionGrid = null;
	private NonScrollableGridView winChampionGrid = null;
	
	/**
	 * Backing lists for the four grid adapters, created in onViewCreated before the adapters are
	 * built. loadHome clears and refills these same objects and then calls notifyDataSetChanged,
	 * rather than assigning new lists.
	 */
	private ArrayList saleChampions = null;
	private ArrayList saleSkins = null;
	private ArrayList popChampions = null;
	private ArrayList winChampions = null;
	
	private HomeSaleAdapter saleChampionAdapter = null;
	private HomeSaleAdapter saleSkinAdapter = null;
	private HomeItemAdapter popChampionAdapter = null;
	private HomeItemAdapter winChampionAdapter = null;
	
	/**
	 * These news views are package-private because NewsResponseCallback and HomeRefreshReceiver
	 * switch their visibility directly.
	 */
	ViewGroup newsFailGroup = null;
	private TextView newsRetryText = null;
	ProgressBar newsProgress = null;
	ViewGroup newsGroup = null;
	ViewGroup newsList = null;
	
	/**
	 * Holds NewsItem objects once loaded. Null means no list yet, which makes onViewCreated fetch
	 * instead of render. It is written to the saved state so a re-created view can show it without
	 * a request.
	 */
	ArrayList news = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home, container, false);
	}
	
	@Override
	public void onViewCreated(View mainView, Bundle savedInstanceState) {
		super.onViewCreated(mainView, savedInstanceState);
		
		// The lists must exist before the adapters below are built on them and before loadHome
		// clears them.
		saleChampions = new ArrayList();
		saleSkins = new ArrayList();
		popChampions = new ArrayList();
		winChampions = new ArrayList();
		
		// Taken before loadHome and the adapters, which all use context.
		context = getActivity();
		
		// A restored news list avoids fetching again. The key must match the one written in
		// onSaveInstanceState().
		if (savedInstanceState != null) {
			news = (ArrayList)savedInstanceState.getSerializable("mArrayNews");
		}
		
		freeRotationGroup = (ViewGroup)mainView.findViewById(R.id.home_free_rotation_group);
		
		saleHistoryBtn1 = (Button)mainView.findViewById(R.id.home_sale_history_btn_01);
		saleHistoryBtn2 = (Button)mainView.findViewById(R.id.home_sale_history_btn_02);
		
		popMoreBtn = (Button)mainView.findViewById(R.id.home_hot_champion_pop_more);
		winMoreBtn = (Button)mainView.findViewById(R.id.home_hot_champion_win_more);
		
		saleChampionGroup = (ViewGroup)mainView.findViewById(R.id.home_sale_champion_group);
		saleSkinGroup = (ViewGroup)mainView.findViewById(R.id.home_sale_skin_group);
		popChampionGroup = (ViewGroup)mainView.findViewById(R.id.home_hot_champion_pop_group);
		winChampionGroup = (ViewGroup)mainView.findViewById(R.id.home_hot_champion_win_group);
		
		saleChampionGrid = (NonScrollableGridView)mainView.findViewById(R.id.home_sale_champion_grid);
		saleSkinGrid = (NonScrollableGridView)mainView.findViewById(R.id.home_sale_skin_grid);
		popChampionGrid = (NonScrollableGridView)mainView.findViewById(R.id.home_hot_champion_pop_grid);
		winChampionGrid = (NonScrollableGridView)mainView.findViewById(R.id.home_hot_champion_win_grid);
		
		newsBtn = (Button)mainView.findViewById(R.id.home_news_btn);
		
		newsFailGroup = (ViewGroup)mainView.findViewById(R.id.home_news_fail);
		newsRetryText = (TextView)mainView.findViewById(R.id.home_news_retry);
		newsProgress = (ProgressBar)mainView.findViewById(R.id.home_news_progress);
		newsGroup = (ViewGroup)mainView.findViewById(R.id.home_news_group);
		newsList = (ViewGroup)mainView.findViewById(R.id.home_news_list);
		
		saleHistoryBtn1.setOnClickListener(this);
		saleHistoryBtn2.setOnClickListener(this);
		
		popMoreBtn.setOnClickListener(this);
		winMoreBtn.setOnClickListener(this);
		
		newsBtn.setOnClickListener(this);
		
		// Sale grids use HomeSaleAdapter and hot-champion grids use HomeItemAdapter, all with the
		// same item layout.
		saleChampionAdapter = new HomeSaleAdapter(context, R.layout.home_list_item, saleChampions);
		saleSkinAdapter = new HomeSaleAdapter(context, R.layout.home_list_item, saleSkins);
		popChampionAdapter = new HomeItemAdapter(context, R.layout.home_list_item, popChampions);
		winChampionAdapter = new HomeItemAdapter(context, R.layout.home_list_item, winChampions);
		
		saleChampionGrid.setAdapter(saleChampionAdapter);
		saleSkinGrid.setAdapter(saleSkinAdapter);
		popChampionGrid.setAdapter(popChampionAdapter);
		winChampionGrid.setAdapter(winChampionAdapter);
		
		// Sale taps go to HomeSaleItemClickListener and hot-champion taps to
		// HomeChampionItemClickListener. loadHome removes and reattaches these same listeners each
		// time it runs.
		saleChampionGrid.setOnItemClickListener(saleItemClickListener);
		saleSkinGrid.setOnItemClickListener(saleItemClickListener);
		popChampionGrid.setOnItemClickListener(championItemClickListener);
		winChampionGrid.setOnItemClickListener(championItemClickListener);
		
		newsRetryText.setOnClickListener(this);
		
		// The local sections are rebuilt synchronously on every view creation, whether or not news
		// was restored.
		loadHome();
		
		registerRefreshReceiver();
		
		// news is null on first creation, or when the saved state held no list, for example when
		// the view was saved before a fetch finished.
		if (news == null) {
			loadNews();
		} else {
			showNews();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated(). Every onViewCreated() call registers this
		// receiver again.
		unregisterRefreshReceiver();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable("mArrayNews", news);
	}
	
	/**
	 * Registers on the activity for both refresh actions, which HomeRefreshReceiver handles the
	 * same way.
	 */
	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME");
		intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");
		
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}
	
	/**
	 * Built when the fragment is constructed, so the same receiver instance is passed to both
	 * registerReceiver and unregisterReceiver, as Android requires for matching them.
	 */
	private BroadcastReceiver refreshReceiver = new HomeRefreshReceiver(this);
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
	 * Catching and logging it lets onDestroyView finish either way.
	 */
	private void unregisterRefreshReceiver() {
		try {
			getActivity().unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}
	
	/**
	 * Called from onViewCreated and again from HomeRefreshReceiver, so every step must be safe to
	 * repeat: lists are cleared and the rotation strip is emptied before being refilled.
	 */
	final void loadHome() {
		// Item listeners come off before the lists are cleared. Each pair goes back on only after
		// that pair's adapters have been notified of the refilled data.
		saleChampionGrid.setOnItemClickListener(null);
		saleSkinGrid.setOnItemClickListener(null);
		popChampionGrid.setOnItemClickListener(null);
		winChampionGrid.setOnItemClickListener(null);
		
		saleChampions.clear();
		saleSkins.clear();
		popChampions.clear();
		winChampions.clear();
		
		// Without this, a repeat call would append a second copy of every rotation image.
		freeRotationGroup.removeAllViews();
		
		final ArrayList<SaleItem> rotations = SaleLoader.getRotationChampions(context);
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final AQuery loader = new AQuery(context);
		final int imageSize = getResources().getDimensionPixelSize(R.dimen.home_free_rotation_image_size);
		// Every rotation image comes from the same layout and so shares one id. onClick therefore
		// handles them all in one case and reads the champion id from the image's tag.
		for (final SaleItem item : rotations) {
			View itemView = inflater.inflate(R.layout.home_free_rotation_item, freeRotationGroup, false);
			
			ImageView image = (ImageView)itemView.findViewById(R.id.home_free_rotation_item_image);
			
			ResourceDownloader.loadImageInto(context, loader, image, 1, item.image, imageSize);
			
			image.setTag(item.championId);
			image.setOnClickListener(this);
			
			freeRotationGroup.addView(itemView);
		}
		
		final ArrayList saleChampionList = SaleLoader.getCurrentSaleChampions(context);
		saleChampions.addAll(saleChampionList);
		
		final ArrayList saleSkinList = SaleLoader.getCurrentSaleSkins(context);
		saleSkins.addAll(saleSkinList);
		
		// An empty list hides the whole section, heading included. For example, 0 sale skins sets
		// saleSkinGroup to GONE while the champion group may stay visible.
		if (saleChampions.size() > 0) {
			saleChampionGroup.setVisibility(View.VISIBLE);
		} else {
			saleChampionGroup.setVisibility(View.GONE);
		}
		
		if (saleSkins.size() > 0) {
			saleSkinGroup.setVisibility(View.VISIBLE);
		} else {
			saleSkinGroup.setVisibility(View.GONE);
		}
		
		saleChampionAdapter.notifyDataSetChanged();
		saleSkinAdapter.notifyDataSetChanged();
		saleChampionGrid.setOnItemClickListener(saleItemClickListener);
		saleSkinGrid.setOnItemClickListener(saleItemClickListener);
		
		// A null hotChampion hides both hot sections and both "more" buttons, even if the POP or
		// WIN lists have entries. For example, hotChampion null with 5 POP entries still hides
		// popChampionGroup.
		final HotChampion hotChampion = HotChampionSync.loadHotChampion(context);
		
		final ArrayList popChampionList = HotChampionQuery.loadHotChampions(context, "POP");
		popChampions.addAll(popChampionList);
		
		final ArrayList winChampionList = HotChampionQuery.loadHotChampions(context, "WIN");
		winChampions.addAll(winChampionList);
		
		if (hotChampion != null && popChampions.size() > 0) {
			popChampionGroup.setVisibility(View.VISIBLE);
		} else {
			popChampionGroup.setVisibility(View.GONE);
		}
		
		if (hotChampion != null && winChampions.size() > 0) {
			winChampionGroup.setVisibility(View.VISIBLE);
		} else {
			winChampionGroup.setVisibility(View.GONE);
		}
		
		popChampionAdapter.notifyDataSetChanged();
		winChampionAdapter.notifyDataSetChanged();
		popChampionGrid.setOnItemClickListener(championItemClickListener);
		winChampionGrid.setOnItemClickListener(championItemClickListener);
		
		// The URL rides on the button's tag for onClick to read. A blank URL hides the button, but
		// an older tag from a previous call is left on it.
		if (hotChampion != null && !StringUtils.isBlank(hotChampion.popUrl)) {
			popMoreBtn.setTag(hotChampion.popUrl);
			popMoreBtn.setVisibility(View.VISIBLE);
		} else {
			popMoreBtn.setVisibility(View.GONE);
		}
		
		if (hotChampion != null && !StringUtils.isBlank(hotChampion.winUrl)) {
			winMoreBtn.setTag(hotChampion.winUrl);
			winMoreBtn.setVisibility(View.VISIBLE);
		} else {
			winMoreBtn.setVisibility(View.GONE);
		}
	}
	
	private AdapterView.OnItemClickListener saleItemClickListener = new HomeSaleItemClickListener(this);
	
	private AdapterView.OnItemClickListener championItemClickListener = new HomeChampionItemClickListener(this);
	
	/**
	 * Single click handler for the buttons, the retry text and every free-rotation image, chosen
	 * by view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.home_sale_history_btn_01:
			case R.id.home_sale_history_btn_02: {
				Intent intent = new Intent(context, SaleHistoryListActivity.class);
				startActivity(intent);
				break;
			} 
			case R.id.home_free_rotation_item_image: {
				final Object tag = view.getTag();
				// instanceof is false for null, so only a String tag passes. Any other tag makes
				// the tap do nothing.
				if (tag != null && (tag instanceof String)) {
					final String championId = (String)view.getTag();
					Intent intent = new Intent(context, ChampionDetailActivity.class);
					intent.putExtra("id", championId);
					startActivity(intent);
				}
				break;
			} 
			// Pop and win "more" buttons share this path and differ only by the URL set as their
			// tag in loadHome.
			case R.id.home_hot_champion_pop_more:
			case R.id.home_hot_champion_win_more: {
				final Object tag = view.getTag();
				if (tag != null && (tag instanceof String)) {
					final String url = (String)view.getTag();
					AppHelper.openUrl(context, url);
				}
				break;
			} 
			// Retry simply reissues the request. The callback then shows either the list or the
			// fail group again.
			case R.id.home_news_retry: {
				loadNews();
				break;
			} 
			case R.id.home_news_btn: {
				Intent intent = new Intent(context, NewsListActivity.class);
				startActivity(intent);
				break;
			} 
		}
	}
	
	/**
	 * Starts the async fetch, then shows only the progress bar. NewsResponseCallback later either
	 * fills news and calls showNews, or shows the fail group.
	 */
	final void loadNews() {
		ApiRequest.postAsync(context, "http://guide.example/api/mainNewsList.jsp", null, newsCallback);
		
		newsFailGroup.setVisibility(View.GONE);
		newsProgress.setVisibility(View.VISIBLE);
		newsList.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing while news is null. Otherwise it rebuilds every row from scratch and switches
	 * from progress or failure to the list.
	 */
	final void showNews() {
		if (news != null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			Resources res = context.getResources();
			
			newsList.removeAllViews();
			
			// Unchecked cast: every element must be a NewsItem, as NewsResponseCallback creates
			// them, and as saved state restores them.
			for (final NewsItem item : (ArrayList<NewsItem>)news) {
				View itemView = inflater.inflate(R.layout.home_news_list_item, newsList, false);
				
				TextView title = (TextView)itemView.findViewById(R.id.home_news_list_item_title_text);
				TextView date = (TextView)itemView.findViewById(R.id.home_news_list_item_timestamp_text);
				
				// typeLabel stays null when the item has no type, so the title is shown alone.
				// Otherwise the translated type is put into the news_type_format string and placed
				// before the title with one space between.
				String typeLabel = null;
				if (StringUtils.isNotBlank(item.type)) {
					String typeLabelValue = StringArrayCache.translateString(
							context, R.array.news_type_code_arr, R.array.news_type_value_arr, item.type);
					
					typeLabel = res.getString(R.string.news_type_format, typeLabelValue);
				}
				
				if (StringUtils.isBlank(typeLabel)) {
					title.setText(item.title);
				} else {
					title.setText(typeLabel + " " + item.title);
				}
				date.setText(DateUtils.formatMediumDate(context, item.timestamp));
				
				// HomeNewsClickListener reads the NewsItem back from this tag to find the URL to
				// open.
				itemView.setTag(item);
				itemView.setOnClickListener(newsItemClickListener);
				
				newsList.addView(itemView);
			}
			
			newsFailGroup.setVisibility(View.GONE);
			newsProgress.setVisibility(View.GONE);
			newsList.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Both helpers are built when the fragment is constructed and keep a reference to this
	 * fragment for its package-private fields.
	 */
	private ApiListener newsCallback = new NewsResponseCallback(this);
	
	private View.OnClickListener newsItemClickListener = new HomeNewsClickListener(this);
	
}
