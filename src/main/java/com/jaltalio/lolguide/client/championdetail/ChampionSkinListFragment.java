/*
 * Shows a searchable, sortable grid of champion skins, marked with current sales and existing skin
 * sale alarms, where tapping a skin picks it for a new alarm. onCreateView restores the search
 * text and sort settings, loads sales, alarms and skins, and attaches helper listener classes.
 * Each helper holds this fragment and reads or changes its package-private fields. Sort taps and
 * the three broadcasts end in reloadItems(), which re-queries with the current conditions and
 * refills the shared list in place. A one-shot layout listener measures the filter panel and
 * collapses it, and the toggle listener then animates it open and shut.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.adapter.ChampionSkinGridAdapter;
import com.jaltalio.lolguide.client.base.BaseFragment;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client.query.ChampionSkinQuery;
import com.jaltalio.lolguide.client.query.SaleItem;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChampionSkinListFragment extends BaseFragment {

    /**
     * Package-private so SkinFilterToggleListener and SkinPanelLayoutListener can read them.
     */
    Button filterButton;
    ViewGroup filterPanel;

    Context context = null;

    private GridView gridView = null;
    /**
     * The same list object handed to the adapter; reloadItems() clears and refills this instance
     * rather than replacing it, so the adapter keeps showing it.
     */
    private ArrayList items = null;
    /**
     * Current sale skins keyed by SaleItem.itemId, built once per view creation; reloadItems()
     * does not refresh it.
     */
    private HashMap saleMap = null;
    /**
     * Existing type-2 (skin) sale alarms, loaded only in onCreateView; SkinItemClickListener
     * checks skinId against its keys to refuse duplicates.
     */
    HashMap saleAlarms = null;
    ChampionSkinGridAdapter adapter = null;

    private EditText nameEdit = null;

    private TextView priceSortView = null;
    private TextView nameSortView = null;

    /**
     * Query conditions passed to ChampionSkinQuery: sortField holds one of the two sort view tags,
     * and sortMethod is ASC or DESC, with name ascending as the default.
     */
    String searchCondition = null;
    String sortField = null;
    String sortMethod = null;
    /**
     * Natural height of the filter panel, recorded once by SkinPanelLayoutListener before the panel is
     * collapsed to 0.
     */
    int panelHeight = 0;

    /**
     * Built once with the fragment, so the same helper instances are reattached on every view
     * creation; each gets this fragment to reach the fields above.
     */
    private BroadcastReceiver receiver = new SkinChangeReceiver(this);
    private View.OnClickListener sortClickListener = new SkinSortClickListener(this);
    private View.OnClickListener filterClickListener = new SkinFilterToggleListener(this);
    private TextWatcher textWatcher = new SearchTextWatcher(this);
    private AdapterView.OnItemClickListener itemClickListener = new SkinItemClickListener(this);
    
    // 뷰 생성
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Cached for the queries and the adapter, and also used by SkinItemClickListener for its
        // toast.
        context = getActivity();

        View view = inflater.inflate(R.layout.champion_skin_list, container, false);

        // Restores the conditions saved in onSaveInstanceState(Bundle) under the same keys.
        if(savedInstanceState != null) {
            searchCondition = savedInstanceState.getString("mConditionSearch");
            sortField = savedInstanceState.getString("mConditionSortField");
            sortMethod = savedInstanceState.getString("mConditionSortMethod");
        }
        
        // A fresh start, or saved values that are blank, fall back to the name field ascending,
        // and that is what the indicators and first query then use.
        if(StringUtils.isBlank(sortField)) {
            sortField = "champion_skin_name";
        }
        
        if(StringUtils.isBlank(sortMethod)) {
            sortMethod = "ASC";
        }

        nameEdit = (EditText) view.findViewById(R.id.champion_skin_list_condition_name_edit);
        filterButton = (Button) view.findViewById(R.id.champion_skin_list_search_filter_btn);
        filterPanel = (ViewGroup) view.findViewById(R.id.champion_skin_list_search_filter_panel);
        priceSortView = (TextView)view.findViewById(R.id.champion_skin_list_condition_sort_field_price_rp_text);
        nameSortView = (TextView)view.findViewById(R.id.champion_skin_list_condition_sort_field_name_text);
        // These tags are the sortField values that SkinSortClickListener copies in and
        // updateSortIndicators() compares against.
        priceSortView.setTag("champion_skin_price_price_rp");
        nameSortView.setTag("champion_skin_name");
        
        priceSortView.setOnClickListener(sortClickListener);
        nameSortView.setOnClickListener(sortClickListener);
        
        // The saved text is set before the watcher is attached, so restoring it does not fire the
        // watcher.
        nameEdit.setText(searchCondition);
        nameEdit.addTextChangedListener(textWatcher);
        
        updateSortIndicators();

        // 할인정보
        saleMap = new HashMap();
        ArrayList<SaleItem> sales = SaleLoader.getCurrentSaleSkins(context);
        for(SaleItem sale : sales) {
            // If two sales share an itemId, the later one replaces the earlier in the map.
            saleMap.put(sale.itemId, sale);
        }

        // 할인 알람
        saleAlarms = SaleAlarmManager.queryAlarmsByType(context, 2);

        items = ChampionSkinQuery.loadChampionSkins(context, searchCondition, sortField, sortMethod);
        adapter = new ChampionSkinGridAdapter(context, R.layout.champion_skin_list_grid_item, items, saleMap, saleAlarms);
        adapter.setNotifyOnChange(true);

        gridView = (GridView) view.findViewById(R.id.champion_skin_list_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        
        filterButton.setOnClickListener(filterClickListener);
        
        ViewTreeObserver filterViewTreeObserver = filterPanel.getViewTreeObserver();
        
        // 필터패널 높이 저장용
        filterViewTreeObserver.addOnGlobalLayoutListener(new SkinPanelLayoutListener(this));

        // Registered here and unregistered in onDestroyView(), so each view creation pairs with one
        // unregister.
        registerReceivers();        
        return view;
    }

    // 검색 조건 저장
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mConditionSearch", searchCondition);
        outState.putString("mConditionSortField", sortField);
        outState.putString("mConditionSortMethod", sortMethod);
        
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceivers();
    }

    /**
     * Registers for exactly the three actions that SkinChangeReceiver reloads on, on the host
     * activity, so getActivity() must be non-null here.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_CHAMPION_SKIN_PRICE");
        filter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_RESOURCE");
        filter.addAction("com.jaltalio.lolguide.client.broadcast.REFRESH");
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        try {
            // Any exception from unregistering, such as for a receiver that is not registered, is
            // logged and swallowed so view teardown continues.
            getActivity().unregisterReceiver(receiver);
        } catch(Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }
    
    /**
     * Only the view whose tag equals sortField gets the direction icon and the normal text color;
     * the other view gets the neutral icon and the disabled color. For example, sortField
     * champion_skin_name with DESC gives the name view icon_sort_desc and dims the price view. A
     * sortMethod other than ASC or DESC leaves even the active view on icon_sort_none.
     */
    final void updateSortIndicators()
    {
        int sortDrawableId = R.drawable.icon_sort_none;
        
        if("ASC".equals(sortMethod)) {
            sortDrawableId = R.drawable.icon_sort_asc;
        } else if("DESC".equals(sortMethod)) {
            sortDrawableId = R.drawable.icon_sort_desc;
        }
        
        int textColor = getResources().getColor(R.color.search_filter_text_color);
        int disabledColor = getResources().getColor(R.color.search_filter_text_color_disabled);
        
        if("champion_skin_price_price_rp".equals(sortField)) {
            priceSortView.setCompoundDrawablesWithIntrinsicBounds(sortDrawableId, 0, 0, 0);
            priceSortView.setTextColor(textColor);
        } else {
            priceSortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_none, 0, 0, 0);
            priceSortView.setTextColor(disabledColor);
        }

        if("champion_skin_name".equals(sortField)) {
            nameSortView.setCompoundDrawablesWithIntrinsicBounds(sortDrawableId, 0, 0, 0);
            nameSortView.setTextColor(textColor);
        } else {
            nameSortView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_none, 0, 0, 0);
            nameSortView.setTextColor(disabledColor);
        }        
    }
    
    final void reloadItems() {
        // The item click listener is removed for the duration of the refill and restored after the
        // notify.
        gridView.setOnItemClickListener(null);
        ArrayList newItems = ChampionSkinQuery.loadChampionSkins(context, searchCondition, sortField, sortMethod);
        items.clear();
        items.addAll(newItems);
        // The list was edited directly rather than through the adapter's own add or clear methods,
        // so this explicit notify is what refreshes the grid.
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(itemClickListener);
    }    
}
