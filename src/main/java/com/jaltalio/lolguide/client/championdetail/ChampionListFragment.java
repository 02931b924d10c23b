/*
 * Shows champions in a grid that can be narrowed by a name search, a tag spinner and a
 * bookmarks-only checkbox, and sorted by name or by either of two prices in either direction.
 * onCreateView restores four saved conditions and loads rotation ids, bookmark ids, alarms and
 * current sales once. It then queries ChampionDao and builds ChampionListAdapter around the
 * results. The helper classes in this package keep a reference to the fragment, change its
 * package-level fields and call reloadChampions, which queries again and refills the champions
 * list in place. A broadcast receiver and a bookmark content observer are registered together with
 * the view and unregistered in onDestroyView.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.lolguide.client.adapter.ChampionListAdapter;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.provider.BookmarkUri;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.BookmarkDao;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ChampionListFragment extends BaseFragment {
	
	/**
	 * Set to the hosting activity in onCreateView and read by the DAO calls and by
	 * BookmarkContentObserver, so it is null until the view is created.
	 */
	Context context = null;
	private GridView gridView = null;
	/**
	 * The adapter is constructed with this list object, so reloadChampions refills it rather than
	 * assigning a new list.
	 */
	private ArrayList champions = null;
	/**
	 * Maps a champion id to its SaleItem; built in onCreateView and not refreshed by
	 * reloadChampions.
	 */
	private HashMap saleMap = null;
	private ArrayList freeChampionIds = null;
	/**
	 * Package-private so BookmarkContentObserver can refill this same list before it reloads the
	 * grid.
	 */
	ArrayList bookmarkIds = null;
	/**
	 * Loaded once per view creation and passed to the adapter; reloadChampions does not query it
	 * again.
	 */
	HashMap alarmMap = null;
	ChampionListAdapter gridAdapter = null;
	
	private CheckBox bookmarkCheck = null;
	private EditText nameEdit = null;
	private Spinner tagSpinner = null;
	private TextView priceIpText = null;
	private TextView priceRpText = null;
	private TextView nameSortText = null;
	/**
	 * The button and the panel are package-private because ChampionFilterToggleListener and
	 * ChampionPanelLayoutListener change the button's drawable and the panel's height.
	 */
	Button searchFilterButton;
	ViewGroup searchFilterPanel;
	
	/**
	 * The four query conditions, saved under the keys written in onSaveInstanceState. sortField
	 * holds one of the column names used as header tags, and ChampionSortClickListener switches
	 * sortMethod between "ASC" and "DESC".
	 */
	String searchCondition = null;
	String tagCondition = null;
	String sortField = null;
	String sortMethod = null;
	
	/**
	 * Full height of the filter panel, measured once on first layout by ChampionPanelLayoutListener. It
	 * stays 0 until then.
	 */
	int panelHeight = 0;
	
	/**
	 * The mode is stored in the arguments bundle rather than in a field, so it is kept when the
	 * system recreates the fragment.
	 */
	public static ChampionListFragment newInstance(int mode) {
		ChampionListFragment fragment = new ChampionListFragment();
		Bundle params = new Bundle();
		params.putInt("mode", mode);
		fragment.setArguments(params);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		
		View searchView = inflater.inflate(R.layout.champion_list, container, false);
		
		// On first creation there is no bundle, so every condition stays null apart from the sort
		// defaults set below.
		if (savedInstanceState != null) {
			searchCondition = savedInstanceState.getString("mConditionSearch");
			tagCondition = savedInstanceState.getString("mConditionTag");
			sortField = savedInstanceState.getString("mConditionSortField");
			sortMethod = savedInstanceState.getString("mConditionSortMethod");
		}
		
		// With no saved sort, the grid starts sorted by champion name in ascending order.
		if (StringUtils.isBlank(sortField)) {
			sortField = "champion_name";
		}
		if (StringUtils.isBlank(sortMethod)) {
			sortMethod = "ASC";
		}
		
		bookmarkCheck = (CheckBox) searchView.findViewById(R.id.champion_list_bookmark_chk);
		nameEdit = (EditText) searchView.findViewById(R.id.champion_list_condition_name_edit);
		searchFilterButton = (Button) searchView.findViewById(R.id.champion_list_search_filter_btn);
		searchFilterPanel = (ViewGroup) searchView.findViewById(R.id.champion_list_search_filter_panel);
		tagSpinner = (Spinner) searchView.findViewById(R.id.champion_list_condition_tag_spin);
		priceIpText = (TextView) searchView.findViewById(R.id.champion_list_condition_sort_field_price_ip_text);
		priceRpText = (TextView) searchView.findViewById(R.id.champion_list_condition_sort_field_price_rp_text);
		nameSortText = (TextView) searchView.findViewById(R.id.champion_list_condition_sort_field_name_text);
		
		// These tags are the column names that ChampionSortClickListener copies into sortField. They must
		// match the strings compared in updateSortIndicators.
		priceIpText.setTag("champion_price_ip");
		priceRpText.setTag("champion_price_rp");
		nameSortText.setTag("champion_name");
		
		// All three headers share one listener, which tells them apart by the tag set above.
		priceIpText.setOnClickListener(sortClickListener);
		priceRpText.setOnClickListener(sortClickListener);
		nameSortText.setOnClickListener(sortClickListener);
		
		// The saved text is restored before the watcher is attached, so restoring it does not fire
		// searchTextWatcher.
		nameEdit.setText(searchCondition);
		nameEdit.addTextChangedListener(searchTextWatcher);
		
		tagSpinner.setOnItemSelectedListener(tagSelectedListener);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.champion_tag_value_arr,
				R.layout.input_spinner_layout);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tagSpinner.setAdapter(adapter);
		// The spinner shows entries from champion_tag_value_arr, but tagCondition holds a code, so
		// its position is looked up in champion_tag_code_arr; this depends on both arrays listing
		// the tags in the same order.
		if (!StringUtils.isBlank(tagCondition)) {
			tagSpinner.setSelection(StringArrayCache.indexOfString(context,
					R.array.champion_tag_code_arr, tagCondition));
		}
		
		// Called only after all three header views have been found, because it writes to each of
		// them.
		updateSortIndicators();

		// Of these lookups, only the champion query below is repeated by reloadChampions; the
		// rotation, bookmark, alarm and sale data change only when the view is created again or,
		// for bookmarks, through BookmarkContentObserver.
		freeChampionIds = SaleLoader.getRotationChampionIds(context);
		bookmarkIds = BookmarkDao.getBookmarkIds(context, "Champion");
		alarmMap = SaleAlarmManager.queryAlarmsByType(context, 1);
		
		// Sale entries are keyed by champion id, so a champion in two sales keeps the later item.
		saleMap = new HashMap();
		ArrayList saleChampions = SaleLoader.getCurrentSaleChampions(context);
		for (Iterator iterator = saleChampions.iterator(); iterator.hasNext();) {
			SaleItem item = (SaleItem) iterator.next();
			saleMap.put(item.championId, item);
		}
		
		// The arguments match the query in reloadChampions, so the first load and every later
		// reload apply the same filters.
		champions = com.jaltalio.lolguide.client.sync.ChampionDao.queryChampions(context, searchCondition,
				tagCondition, sortField, sortMethod, bookmarkCheck.isChecked());
		
		gridAdapter = new ChampionListAdapter(context, R.layout.champion_list_grid_item, champions,
				saleMap, freeChampionIds, alarmMap, bookmarkIds);
		gridAdapter.setNotifyOnChange(true);

		gridView = (GridView) searchView.findViewById(R.id.champion_list_grid);
		gridView.setAdapter(gridAdapter);
		
		// The click listener is kept in a field so that reloadChampions can detach and reattach
		// the same instance.
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		
		bookmarkCheck.setOnCheckedChangeListener(bookmarkCheckListener);
		
		searchFilterButton.setOnClickListener(filterToggleListener);
		// The panel has to be laid out once at full size so that ChampionPanelLayoutListener can
		// record panelHeight before it collapses the panel.
		searchFilterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ChampionPanelLayoutListener(this));
		
		// Registered last, once gridView, champions and gridAdapter exist, because both callbacks
		// end in reloadChampions.
		registerChangeReceiver();
		registerBookmarkObserver();
		return searchView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these four strings are saved; the bookmark checkbox state is not among them.
		outState.putString("mConditionSearch", searchCondition);
		outState.putString("mConditionTag", tagCondition);
		outState.putString("mConditionSortField", sortField);
		outState.putString("mConditionSortMethod", sortMethod);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each call pairs with a registration in onCreateView, so a recreated view registers the
		// same receiver and observer again after they have been removed.
		unregisterChangeReceiver();
		unregisterBookmarkObserver();
	}
	
	/**
	 * Created when the fragment is constructed, so the same instance is registered and
	 * unregistered across view recreations.
	 */
	private BroadcastReceiver changeReceiver = new ChampionChangeReceiver(this);
	
	private void registerChangeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION");
		filter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");
		// The receiver is registered on the activity and stays registered until
		// unregisterChangeReceiver runs.
		getActivity().registerReceiver(changeReceiver, filter);
	}
	
	private void unregisterChangeReceiver() {
		// unregisterReceiver throws if the receiver is not registered; the exception is logged, so
		// view teardown continues.
		try {
			getActivity().unregisterReceiver(changeReceiver);
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}
	
	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment, and onChange
	 * is delivered through it.
	 */
	ContentObserver contentObserver = new BookmarkContentObserver(this, new Handler());
	
	private void registerBookmarkObserver() {
		// Passing true also reports changes to descendant URIs of the bookmark content URI, so a
		// change to a single bookmark row triggers a reload as well.
		getActivity().getContentResolver().registerContentObserver(BookmarkUri.CONTENT_URI, true, contentObserver);
	}
	
	private void unregisterBookmarkObserver() {
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	/**
	 * Only the header whose tag equals sortField gets the direction icon and the enabled color;
	 * the other two get the neutral icon and the disabled color. For example, sortField
	 * "champion_price_rp" with "DESC" puts the descending icon on the RP header only. A sortMethod
	 * other than ASC or DESC shows the neutral icon even on the active header.
	 */
	final void updateSortIndicators() {
		int sortIcon = R.drawable.icon_sort_none;
		
		if ("ASC".equals(sortMethod)) {
			sortIcon = R.drawable.icon_sort_asc;
		} else if ("DESC".equals(sortMethod)) {
			sortIcon = R.drawable.icon_sort_desc;
		}
		int enabledColor = getResources().getColor(R.color.search_filter_text_color);
		int disabledColor = getResources().getColor(R.color.search_filter_text_color_disabled);
		
		if ("champion_price_ip".equals(sortField)) {
			priceIpText.setCompoundDrawablesWithIntrinsicBounds(sortIcon, 0, 0, 0);
			priceIpText.setTextColor(enabledColor);
		} else {
			priceIpText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_none, 0, 0, 0);
			priceIpText.setTextColor(disabledColor);
		}

		if ("champion_price_rp".equals(sortField)) {
			priceRpText.setCompoundDrawablesWithIntrinsicBounds(sortIcon, 0, 0, 0);
			priceRpText.setTextColor(enabledColor);
		} else {
			priceRpText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_none, 0, 0, 0);
			priceRpText.setTextColor(disabledColor);
		}

		if ("champion_name".equals(sortField)) {
			nameSortText.setCompoundDrawablesWithIntrinsicBounds(sortIcon, 0, 0, 0);
			nameSortText.setTextColor(enabledColor);
		} else {
			nameSortText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_none, 0, 0, 0);
			nameSortText.setTextColor(disabledColor);
		}
	}
	
	/**
	 * Needs gridView, champions and gridAdapter from onCreateView. It requeries with the current
	 * conditions and the checkbox state and notifies the adapter. Sales, rotation and alarms are
	 * left as they were loaded.
	 */
	final void reloadChampions() {
		// Clicks are ignored while the list contents are being replaced
		gridView.setOnItemClickListener(null);
		ArrayList result = com.jaltalio.lolguide.client.sync.ChampionDao.queryChampions(context, searchCondition,
				tagCondition, sortField, sortMethod, bookmarkCheck.isChecked());
		// The list is cleared only after the query has returned, so it is never empty while the
		// query runs.
		champions.clear();
		champions.addAll(result);
		gridAdapter.notifyDataSetChanged();
		gridView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * These fields are initialized when the fragment is constructed, before onCreateView attaches
	 * them, and each helper keeps a reference to this fragment.
	 */
	private View.OnClickListener sortClickListener = new ChampionSortClickListener(this);
	private View.OnClickListener filterToggleListener = new ChampionFilterToggleListener(this);
	private TextWatcher searchTextWatcher = new SearchTextWatcher(this);
	private AdapterView.OnItemSelectedListener tagSelectedListener = new TagSelectListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new ChampionClickListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new FavoriteLongClickListener(this);
	
	
	CompoundButton.OnCheckedChangeListener bookmarkCheckListener = new BookmarkFilterCheckListener(this);
}
