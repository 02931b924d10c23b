/*
 * Shows a searchable, filterable item list. The search text, map code and tag filters live in
 * fields, are saved in the instance state, and go to ItemDao.queryItems. refreshItems re-runs that
 * query and replaces the adapter's list in place. The search field, filter button, filter panel
 * and map spinner sit in a header view of the list. A broadcast receiver for item-change and
 * refresh actions is registered in onCreate and removed in onDestroy. Each listener is built with
 * this activity.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.lolguide.client.adapter.ItemListAdapter;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.GameItem;
import com.jaltalio.lolguide.client.sync.ItemDao;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

public class ItemListActivity extends ClearAllActivity {
	Context context;

	private EditText searchEdit;		// 검색어 입력
	Button filterButton;					// 필터 보기 버튼
	ViewGroup filterPanel;				// 필터 패널
	private Spinner mapSpinner;				// 맵 스피너
	/**
	 * Holds the CheckBox views found in the filter panel; the list is untyped, so entries are cast
	 * on use.
	 */
	private ArrayList tagCheckBoxes;		// 태그 체크박스 리스트

	private ListView listView = null;
	private ArrayList<GameItem> items = null;
	private ItemListAdapter adapter = null;

	String searchText = null;
	String mapCode = null;
	ArrayList<String> tagFilters = null;	// 태그 필터
	int filterPanelHeight = 0;

	private BroadcastReceiver changeReceiver = new ItemListReceiver(this);
	private View.OnClickListener filterClickListener = new FilterToggleListener(this);	// 필터 버튼 클릭시 핸들러
	private TextWatcher searchWatcher = new SearchTextWatcher(this);							// 검색 필터링시 핸들러
	private AdapterView.OnItemSelectedListener mapSelectListener = new MapSelectListener(this);	// 맵 스피너 선택시 핸들러
	CompoundButton.OnCheckedChangeListener tagCheckListener = new TagCheckListener(this);	// 태그 체크박스 변경시 핸들러
	private AdapterView.OnItemClickListener itemClickListener = new ItemOpenListener(this);				// 아이템 클릭시 핸들러

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_list);

		context = this;
		TextView titleText = (TextView) findViewById(R.id.actionbar_title_text);
		titleText.setText(R.string.submenu_item);

		if (savedInstanceState != null) {
			searchText = savedInstanceState.getString("mConditionSearch");
			mapCode = savedInstanceState.getString("mConditionMap");
			tagFilters = savedInstanceState.getStringArrayList("mConditionTagList");
		}

		// A fresh start, or saved state without the key, leaves the list null; it is made empty so
		// contains and later edits work.
		if (tagFilters == null) {
			tagFilters = new ArrayList<String>();
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the view becomes a list header rather than part of the
		// layout.
		View searchHeader = inflater.inflate(R.layout.item_list_search_header, null);
		searchEdit = (EditText) searchHeader.findViewById(R.id.item_list_search_header_name_edit);
		filterButton = (Button) searchHeader.findViewById(R.id.item_list_search_header_filter_btn);
		filterPanel = (ViewGroup) searchHeader.findViewById(R.id.item_list_search_header_filter_panel);
		mapSpinner = (Spinner) searchHeader.findViewById(R.id.item_list_search_header_map_spin);

		// 검색어 대입
		searchEdit.setText(searchText);
		searchEdit.addTextChangedListener(searchWatcher);

		// 필터 관련
		filterButton.setOnClickListener(filterClickListener);

		tagCheckBoxes = new ArrayList();
		collectTagCheckBoxes(filterPanel, tagCheckBoxes);

		for (Object cbObj : tagCheckBoxes) {
			CheckBox cb = (CheckBox) cbObj;
			// The label is turned into a tag code (value array to code array, the reverse of the
			// map lookup). The code is stored as the view tag and checks the box if it is among
			// the restored filters.
			String tagCode = StringArrayCache.translateString(context, R.array.item_tag_value_arr, R.array.item_tag_code_arr, cb.getText().toString());
			cb.setTag(tagCode);
			cb.setChecked(tagFilters.contains(tagCode));
			cb.setOnCheckedChangeListener(tagCheckListener);
		}

		// 맵 스피너
		ArrayAdapter<CharSequence> mapAdapter = ArrayAdapter.createFromResource(context, R.array.map_value_arr, R.layout.input_spinner_layout);
		mapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mapSpinner.setAdapter(mapAdapter);

		// With no saved map, the first entry of map_code_arr is the default. The spinner lists
		// map_value_arr, so the code's index only selects the right row if both arrays share the
		// same order.
		if (StringUtils.isBlank(mapCode)) {
			mapCode = StringArrayCache.getStringAt(context, R.array.map_code_arr, 0);
		}

		if (!StringUtils.isBlank(mapCode)) {
			mapSpinner.setSelection(StringArrayCache.indexOfString(context, R.array.map_code_arr, mapCode));
		}

		mapSpinner.setOnItemSelectedListener(mapSelectListener);

		// 아이템 목록 설정
		items = ItemDao.queryItems(context, searchText, tagFilters, mapCode);
		// The adapter is given the same list that refreshItems clears and refills, so no new
		// adapter is needed.
		adapter = new ItemListAdapter(context, R.layout.item_list_list_item, items);
		adapter.setNotifyOnChange(true);

		listView = (ListView) findViewById(R.id.item_list_list);
		// The header must be added before setAdapter.
		listView.addHeaderView(searchHeader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new FilterLayoutListener(this));

		registerChangeReceiver();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("mConditionSearch", searchText);
		outState.putString("mConditionMap", mapCode);
		outState.putStringArrayList("mConditionTagList", tagFilters);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterChangeReceiver();
	}

	private void registerChangeReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_ITEM");
		filter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");

		registerReceiver(changeReceiver, filter);
	}

	private void unregisterChangeReceiver() {
		// unregisterReceiver throws if the receiver is not registered, so the error is logged
		// instead of failing onDestroy.
		try {
			unregisterReceiver(changeReceiver);
		} catch (Exception e) {
			Logger.error("PerfectLolGuide", e);
		}
	}

	final void refreshItems() {
		// 먼저 리스너 제거
		listView.setOnItemClickListener(null);

		// 목록 변경
		ArrayList<GameItem> itemList = ItemDao.queryItems(context, searchText, tagFilters, mapCode);
		items.clear();
		items.addAll(itemList);
		adapter.notifyDataSetChanged();

		// 리스너 복귀
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Depth-first walk in child order, so boxes nested in inner layouts are found and the list
	 * keeps the panel's visual order.
	 */
	private void collectTagCheckBoxes(ViewGroup parent, ArrayList result) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if (child instanceof ViewGroup) {
				collectTagCheckBoxes((ViewGroup) child, result);
			} else if (child instanceof CheckBox) {
				result.add(child);
			}
		}
	}
}
