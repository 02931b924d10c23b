/*
 * Shows a filterable rune list whose four filter conditions (tier code, name text, type codes and
 * effect codes) live in fields that are restored from the instance-state Bundle in onCreate and
 * written back in onSaveInstanceState. onCreate builds a search header with a tier spinner, a name
 * box and two groups of checkboxes, presets them from those conditions, then attaches listener
 * objects that each receive this activity. reloadRunes passes the current conditions to RuneQuery
 * and refills the list shared with the adapter. A broadcast receiver for rune-change and refresh
 * actions is registered at the end of onCreate and unregistered in onDestroy.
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

import com.jaltalio.lolguide.client.adapter.RuneListAdapter;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.query.RuneQuery;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rune 목록 Activity
 * 
 */
public class RuneListActivity extends ClearAllActivity {

	/**
	 * Set to this activity in onCreate; used for inflating, resource arrays and the query.
	 */
	Context context;

	private Spinner tierSpinner;
	private ListView listView = null;
	private EditText nameEdit;
	Button filterButton;
	ViewGroup filterPanel;
	
	/**
	 * Filled by collectCheckBoxes in depth-first child order of the header rows; each box's tag
	 * holds its code.
	 */
	private ArrayList typeCheckBoxes;
	private ArrayList effectCheckBoxes;

	/**
	 * The same list instance is given to the adapter, so reloadRunes changes its contents in place
	 * rather than replacing it.
	 */
	private ArrayList runes = null;
	private RuneListAdapter adapter = null;
	
	/**
	 * The conditions sent to RuneQuery; each is saved under an "mCondition..." key and read back
	 * under the same key.
	 */
	String tierCondition = null;
	String searchCondition = null;
	ArrayList typeConditionList = null;
	ArrayList effectConditionList = null;
	
	int filterPanelHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rune_list);

		this.context = this;

		final TextView actionbarTitle = (TextView) this.findViewById(R.id.actionbar_title_text);
		actionbarTitle.setText(R.string.submenu_rune);

		// Restoring runs before any view is built so the text box, checkboxes and spinner below
		// start from the restored conditions.
		if(savedInstanceState != null) {
			
			tierCondition = savedInstanceState.getString("mConditionTier");
			searchCondition = savedInstanceState.getString("mConditionSearch");
			typeConditionList = savedInstanceState.getStringArrayList("mConditionTypeList");
			effectConditionList = savedInstanceState.getStringArrayList("mConditionEffectList");
			
		}
		
		// A missing Bundle key yields null, and contains() is called on these lists in the
		// checkbox loops, so they are never left null.
		if(typeConditionList == null){
			typeConditionList = new ArrayList();
		}
		
		if(effectConditionList == null){
			effectConditionList = new ArrayList();
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.rune_list_search_header, null);
		
		tierSpinner = (Spinner) headerView.findViewById(R.id.rune_list_search_header_tier_spin);
		nameEdit = (EditText) headerView.findViewById(R.id.rune_list_search_header_name_edit);
		filterButton = (Button) headerView.findViewById(R.id.rune_list_search_header_filter_btn);
		filterPanel = (ViewGroup) headerView.findViewById(R.id.rune_list_search_header_filter_panel);
		
		// The text is set before the watcher is attached, so restoring the saved search text does
		// not notify the watcher.
		nameEdit.setText(searchCondition);
		nameEdit.addTextChangedListener(this.searchTextWatcher);
		filterButton.setOnClickListener(this.filterClickListener);
		
		typeCheckBoxes = new ArrayList();
		this.collectCheckBoxes((ViewGroup) headerView.findViewById(R.id.rune_list_search_header_filter_panel_row_type_1), typeCheckBoxes);
		this.collectCheckBoxes((ViewGroup) headerView.findViewById(R.id.rune_list_search_header_filter_panel_row_type_2), typeCheckBoxes);
		for(Iterator i = typeCheckBoxes.iterator(); i.hasNext(); ) {
			CheckBox checkbox = (CheckBox) i.next();
			// The label is mapped to a code through the parallel value and code arrays, and the
			// box is checked if that code is in the restored list; the listener is attached after
			// setChecked so this preset does not notify it.
			checkbox.setTag(StringArrayCache.translateString(context, R.array.rune_type_value_arr, R.array.rune_type_code_arr, checkbox.getText().toString()));
			checkbox.setChecked(typeConditionList.contains(checkbox.getTag()));
			checkbox.setOnCheckedChangeListener(typeCheckListener);
		}
		
		effectCheckBoxes = new ArrayList();
		this.collectCheckBoxes((ViewGroup) headerView.findViewById(R.id.rune_list_search_header_filter_panel_row_effect_1), effectCheckBoxes);
		this.collectCheckBoxes((ViewGroup) headerView.findViewById(R.id.rune_list_search_header_filter_panel_row_effect_2), effectCheckBoxes);
		this.collectCheckBoxes((ViewGroup) headerView.findViewById(R.id.rune_list_search_header_filter_panel_row_effect_3), effectCheckBoxes);
		for(Iterator i = effectCheckBoxes.iterator(); i.hasNext(); ) {
			CheckBox checkbox = (CheckBox) i.next();
			checkbox.setTag(StringArrayCache.translateString(context, R.array.rune_effect_value_arr, R.array.rune_effect_code_arr, checkbox.getText().toString()));
			checkbox.setChecked(effectConditionList.contains(checkbox.getTag()));
			checkbox.setOnCheckedChangeListener(effectCheckListener);
		}

		ArrayAdapter tierSpinAdapter = ArrayAdapter.createFromResource(context, R.array.rune_tier_value_arr, R.layout.input_spinner_layout);
		tierSpinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		tierSpinner.setAdapter(tierSpinAdapter);
		// A blank tier falls back to the first entry of rune_tier_code_arr, so a tier is always
		// selected on a fresh start.
		if(StringUtils.isBlank(tierCondition)){
			tierCondition = StringArrayCache.getStringAt(context, R.array.rune_tier_code_arr, 0);
		}

		if(!StringUtils.isBlank(tierCondition)){
			// The index is found in the code array but applied to a spinner built from the value
			// array, so both arrays must list tiers in the same order.
			tierSpinner.setSelection(StringArrayCache.indexOfString(context, R.array.rune_tier_code_arr, tierCondition));
		}

		tierSpinner.setOnItemSelectedListener(tierSelectedListener);

		this.runes = new ArrayList();
		this.adapter = new RuneListAdapter(context, R.layout.rune_list_item, this.runes);
		this.adapter.setNotifyOnChange(true);

		this.listView = (ListView) this.findViewById(R.id.rune_list_list);
		// The header is added before setAdapter because ListView on older platform versions only
		// accepts header views before an adapter is set.
		this.listView.addHeaderView(headerView);
		this.listView.setAdapter(this.adapter);
		this.reloadRunes();

		// The filter panel's layout listener gets this activity and runs on every global layout
		// pass of that panel.
		this.filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new RuneFilterLayoutListener(this));
		
		// Paired with unregisterRefreshReceiver in onDestroy.
		this.registerRefreshReceiver();

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		outState.putString("mConditionTier", tierCondition);
		outState.putString("mConditionSearch", searchCondition);
		outState.putStringArrayList("mConditionTypeList", typeConditionList);
		outState.putStringArrayList("mConditionEffectList", effectConditionList);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		this.unregisterRefreshReceiver();

	}

	/**
	 * 리시버 등록
	 * 
	 */
	private void registerRefreshReceiver() {

		IntentFilter filter = new IntentFilter();

		filter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_RUNE");
		filter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");

		// Field initializers run when the object is built, so refreshReceiver is already non-null
		// when onCreate calls this.
		this.registerReceiver(this.refreshReceiver, filter);

	}

	/**
	 * 리시버 삭제
	 * 
	 */
	private void unregisterRefreshReceiver() {

		// unregisterReceiver throws when the receiver is not registered; the error is only logged,
		// so onDestroy always completes.
		try {

			this.unregisterReceiver(this.refreshReceiver);

		} catch(Exception e) {

			Logger.error("PerfectLolGuide", e);

		}

	}

	/**
	 * 규칙검색을 수반하는 data binding
	 * 
	 */
	final void reloadRunes() {

		// Item clicks on the list are switched off here, and this method does not set a click
		// listener again.
		this.listView.setOnItemClickListener(null);

		// Sends the four current conditions, then copies the result into the shared list; with
		// notify-on-change on, the adapter redraws.
		ArrayList result = RuneQuery.searchRunes(this.context, this.tierCondition, this.searchCondition, this.typeConditionList, this.effectConditionList);
		this.runes.clear();
		this.runes.addAll(result);

		this.adapter.notifyDataSetChanged();

	}

	/**
	 * viewgroup의 checkbox를 arraylist에 수집
	 * 
	 * @param parent
	 * @param checkboxes
	 */
	private void collectCheckBoxes(ViewGroup parent, ArrayList checkboxes) {

		// A row id missing from the header layout gives null, which adds nothing.
		if(parent == null) return;

		for(int j = 0; j < parent.getChildCount(); j++) {

			View view = parent.getChildAt(j);
			
			// CheckBox is not a ViewGroup, so nested groups are searched recursively, plain
			// non-checkbox views are skipped and only CheckBoxes reach the add below.
			if(view instanceof ViewGroup) {
				
				this.collectCheckBoxes((ViewGroup) view, checkboxes);
				continue;
				
			}else if(!(view instanceof CheckBox)) {
				
				continue;
				
			}
			
			checkboxes.add(view);

		}

	}

	/**
	 * 룬 변경 및 새로고침 리시버
	 * 
	 */
	private BroadcastReceiver refreshReceiver = new RuneListReceiver(this);

	/**
	 * 리스트용 필터 버튼 리스너
	 * 
	 */
	private View.OnClickListener filterClickListener = new RuneFilterToggleListener(this);

	/**
	 * 검색어 입력 리스너
	 * 
	 */
	private TextWatcher searchTextWatcher = new RuneSearchTextWatcher(this);

	/**
	 * 티어 선택 리스너
	 * 
	 */
	private AdapterView.OnItemSelectedListener tierSelectedListener = new RuneTierSelectListener(this);

	/**
	 * 타입 체크 변경 리스너
	 * 
	 */
	CompoundButton.OnCheckedChangeListener typeCheckListener = new RuneCheckedChangeListener(this);
	
	/**
	 * 효과 체크 변경 리스너
	 * 
	 */
	CompoundButton.OnCheckedChangeListener effectCheckListener = new RuneSecondaryCheckListener(this);

}
