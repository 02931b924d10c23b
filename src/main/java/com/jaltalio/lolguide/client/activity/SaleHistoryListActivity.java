/*
 * Shows a paged list of past sales under a search header, and a strip of sale alarms in that
 * header that can be added, opened or deleted. loadItems pages through SaleLoader using minSeq as
 * a cursor: each page records the smallest seq it saw, and onScroll asks for the next page once
 * the last row is visible and hasMore is still set. refreshAlarmItems rebuilds the alarm strip
 * from SaleAlarmQuery, and toggleEditMode switches each alarm image between its open and delete
 * listeners. updateAlarmPanels shows one of three alarm panels, chosen by Play Services
 * availability and whether a GCM registration id is stored. The loaded items, search text, cursor
 * and hasMore are kept in the saved instance state, and the change receiver registered in onCreate
 * is removed in onDestroy.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.lolguide.client.adapter.SaleHistoryListAdapter;
import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.sync.SaleAlarmListener;
import com.jaltalio.lolguide.client.sync.SaleAlarmManager;
import com.jaltalio.lolguide.client.query.SaleAlarm;
import com.jaltalio.lolguide.client.query.SaleAlarmQuery;
import com.jaltalio.lolguide.client.query.SaleLoader;
import com.jaltalio.lolguide.client.query.Sale;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.GcmRegistrar;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.ResourceDownloader;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;
import com.androidquery.AQuery;

import java.util.ArrayList;

public class SaleHistoryListActivity extends ClearAllActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    Context context;
    ViewGroup filterPanel;
    SharedPreferences preferences = null;
    private EditText searchEdit = null;
    private ListView listView = null;
    private ArrayList items = null;
    private SaleHistoryListAdapter adapter = null;
    private ViewGroup alarmNormalPanel = null;
    private ViewGroup alarmServiceUnavailablePanel = null;
    private ViewGroup alarmNotRegisteredPanel = null;
    private TextView visitPlayServiceText = null;
    private ViewGroup alarmItemGroup = null;
    private TextView startRegisterText = null;
    private TextView alarmEditText = null;
    private View alarmAddView = null;
    /**
     * Search text passed to SaleLoader; restored from saved state and written into searchEdit
     * before the watcher is attached.
     */
    String conditionSearch = null;
    /**
     * Stays false until the first loadItems finishes, so onScroll cannot start paging before the
     * first page is in.
     */
    private boolean loaded = false;
    /**
     * Smallest seq among the loaded sales, used as the paging cursor; null means the next load
     * starts from the first page.
     */
    private Integer minSeq = null;
    /**
     * True when the last page came back full, so another page may exist.
     */
    private boolean hasMore = true;
    int filterPanelHeight = 0;
    /**
     * While true, tapping an alarm image deletes it and back leaves edit mode instead of closing
     * the screen.
     */
    private boolean editMode = false;
    private BroadcastReceiver changeReceiver = new SaleHistoryListReceiver(this);
    private View.OnClickListener filterClickListener = new SaleAlarmPanelToggleListener(this);
    Button filterButton;
    private TextWatcher searchTextWatcher = new SaleHistorySearchTextWatcher(this);
    private AdapterView.OnItemClickListener itemClickListener = new SaleHistoryItemClickListener(this);
    private View.OnClickListener alarmAddClickListener = new SaleAlarmSettingClickListener(this);
    private View.OnClickListener alarmItemClickListener = new ChampionItemClickListener(this);
    private View.OnClickListener alarmDeleteClickListener = new SaleAlarmDeleteClickListener(this);
    private View.OnLongClickListener alarmItemLongClickListener = new SaleHistoryLongClickListener(this);
    SaleAlarmListener alarmRegistrationListener = new SaleAlarmRegistrationListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 부모의 onCreate()를 호출한다.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sale_history);

        context = this;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The saved items, search text, paging flag and cursor are restored only when the activity
        // is being recreated.
        if (savedInstanceState != null) {
            items = (ArrayList) savedInstanceState.getSerializable("mItems");
            conditionSearch = savedInstanceState.getString("mConditionSearch");
            hasMore = savedInstanceState.getBoolean("mHasMore");
            // getInt returns 0 for a missing key, and onSaveInstanceState skips the key while
            // minSeq is null, so only a positive value is taken as a cursor.
            int tempMinSeq = savedInstanceState.getInt("mMinSeq");

            if (tempMinSeq > 0) {
                minSeq = tempMinSeq;
            }
        }

        // Fresh starts, and states saved without a list, begin with an empty list that the adapter
        // wraps below.
        if (items == null) {
            items = new ArrayList();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The add tile is inflated once; refreshAlarmItems puts this same view back into the strip
        // after each removeAllViews.
        alarmAddView = inflater.inflate(R.layout.sale_history_alarm_item_add, null);
        ImageButton alarmAddBtn = (ImageButton) alarmAddView.findViewById(R.id.sale_history_alarm_item_add_btn);
        alarmAddBtn.setOnClickListener(alarmAddClickListener);

        View headerView = inflater.inflate(R.layout.sale_history_search_header, null);
        /** 검색바 */
        searchEdit = (EditText) headerView.findViewById(R.id.sale_history_search_edit);
        filterButton = (Button) headerView.findViewById(R.id.sale_history_search_header_filter_btn);
        filterPanel = (ViewGroup) headerView.findViewById(R.id.sale_history_search_header_filter_panel);

        alarmNormalPanel = (ViewGroup) headerView.findViewById(R.id.sale_history_search_header_alarm_normal_panel);
        alarmServiceUnavailablePanel = (ViewGroup) headerView.findViewById(R.id.sale_history_search_header_alarm_play_service_not_available_panel);

        alarmNotRegisteredPanel = (ViewGroup) headerView.findViewById(R.id.sale_history_search_header_alarm_not_registered_panel);

        visitPlayServiceText = (TextView) headerView.findViewById(R.id.sale_history_search_header_alarm_visit_play_service);

        alarmItemGroup = (ViewGroup) headerView.findViewById(R.id.sale_history_search_header_alarm_item_group);

        startRegisterText = (TextView) headerView.findViewById(R.id.sale_history_search_header_alarm_start_register);
        alarmEditText = (TextView) headerView.findViewById(R.id.sale_history_search_header_alarm_edit);
        // Text is restored before the watcher is added, so restoring it does not fire the watcher.
        searchEdit.setText(conditionSearch);
        searchEdit.addTextChangedListener(searchTextWatcher);
        filterButton.setOnClickListener(filterClickListener);
        visitPlayServiceText.setOnClickListener(this);
        startRegisterText.setOnClickListener(this);
        alarmEditText.setOnClickListener(this);

        /** 리스트뷰 , 아답타 */
        listView = (ListView) findViewById(R.id.sale_history_list);
        // The header is added before setAdapter, as older ListView versions require; it takes
        // position 0, so positions in ListView item callbacks are one ahead of the adapter's.
        listView.addHeaderView(headerView);
        // The adapter wraps the items list itself, so loadItems changes rows by editing that list
        // and calling notifyDataSetChanged.
        adapter = new SaleHistoryListAdapter(context, R.layout.sale_history_list_item, items);
        adapter.setNotifyOnChange(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Only a fresh start loads the first page; after recreation the restored items are shown
        // as they were.
        if (savedInstanceState == null) {
            loadItems(true);
        }

        refreshAlarmItems();

        listView.setOnScrollListener(this);

        TextView actionbarTitleText = (TextView) findViewById(R.id.actionbar_title_text);
        actionbarTitleText.setText(R.string.submenu_sale_history);

        filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new SaleHistoryLayoutListener(this));

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerChangeReceiver();

        GcmRegistrar.checkAndRegister(this, false);
    }

    @Override
    public void onBackPressed() {
        // The first back press while editing only leaves edit mode; the next one closes the
        // screen.
        if (editMode) {
            /** toggle */
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Panels are re-checked on every resume, so they reflect changes made while away, such as
        // installing Play Services; false is passed here, where the start-register tap passes
        // true.
        updateAlarmPanels(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list goes into the Bundle as a Serializable, so every Sale in it must be
        // serializable.
        outState.putSerializable("mItems", items);
        outState.putString("mConditionSearch", conditionSearch);
        outState.putBoolean("mHasMore", hasMore);

        // Null is written by leaving the key out, which onCreate reads back as 0 and keeps as
        // null.
        if (minSeq != null) {
            outState.putInt("mMinSeq", minSeq);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterChangeReceiver();
    }

    private void registerChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.CHANGED_HOME");
        intentFilter.addAction("com.jaltalio.lolguide.client.broadcast.GCM_REGISTERED");

        registerReceiver(changeReceiver, intentFilter);
    }

    private void unregisterChangeReceiver() {
        // unregisterReceiver throws if the receiver is not registered; the error is logged so
        // destruction still completes.
        try {
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            Logger.error("PerfectLolGuide", e);
        }
    }

    /**
     * Shows exactly one of the three panels, in this order of priority: Play Services missing,
     * then no stored registration id, then the normal alarm panel. Hidden panels use INVISIBLE,
     * which keeps their space in the layout.
     */
    final void updateAlarmPanels(boolean alert) {
        boolean playServiceAvailable = GcmRegistrar.checkPlayServices(this, alert);

        final String regId = GcmRegistrar.getRegistrationId(context);

        if (!playServiceAvailable) {
            alarmNormalPanel.setVisibility(View.INVISIBLE);
            alarmServiceUnavailablePanel.setVisibility(View.VISIBLE);
            alarmNotRegisteredPanel.setVisibility(View.INVISIBLE);
        } else if (StringUtils.isBlank(regId)) {
            alarmNormalPanel.setVisibility(View.INVISIBLE);
            alarmServiceUnavailablePanel.setVisibility(View.INVISIBLE);
            alarmNotRegisteredPanel.setVisibility(View.VISIBLE);
        } else {
            alarmNormalPanel.setVisibility(View.VISIBLE);
            alarmServiceUnavailablePanel.setVisibility(View.INVISIBLE);
            alarmNotRegisteredPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * clear=true drops the list and the cursor and loads the first page; false appends the page
     * after minSeq. The load is synchronous, and row clicks are detached until the list and
     * adapter are updated. Example: with a page size of 20, a page with seq 100 down to 81 sets
     * minSeq to 81 and keeps hasMore true; a following page of 5 rows sets hasMore false.
     */
    final void loadItems(boolean clear) {
        listView.setOnItemClickListener(null);

        if (clear) {
            items.clear();
            minSeq = null;
        }

        final int pageSize = context.getResources().getInteger(R.integer.sale_history_page_size);

        ArrayList tempItems = SaleLoader.searchSales(context, conditionSearch, minSeq, pageSize);

        // -1 marks "no row seen yet"; an empty page leaves it at -1, so minSeq keeps its old
        // value.
        int tempMinSeq = -1;
        for (Sale si : (ArrayList<Sale>) tempItems) {
            if (tempMinSeq < 0) {
                tempMinSeq = si.seq;
            } else {
                tempMinSeq = Math.min(tempMinSeq, si.seq);
            }
        }

        items.addAll(tempItems);

        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(itemClickListener);

        // A short page ends paging; a full page assumes more, so a total that is an exact multiple
        // of pageSize costs one extra fetch that comes back empty and then sets hasMore false.
        if (tempItems.size() < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }

        if (tempMinSeq >= 0) {
            minSeq = tempMinSeq;
        }

        // From here on, onScroll may ask for further pages.
        loaded = true;
    }

    /**
     * Rebuilds the alarm strip from stored alarms: the add tile first, then one image per alarm,
     * wired according to the current editMode.
     */
    final void refreshAlarmItems() {
        alarmItemGroup.removeAllViews();

        ArrayList saleAlarms = SaleAlarmQuery.loadSaleAlarms(context);

        if (saleAlarms != null) {
            // The add tile is left out once there are 20 alarms, so no more can be added from this
            // screen.
            if (saleAlarms.size() < 20) {
                alarmItemGroup.addView(alarmAddView);
            }
        }

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AQuery imageLoader = new AQuery(context);
        int imageSize = getResources().getDimensionPixelSize(R.dimen.sale_history_alarm_item_image_size);

        for (SaleAlarm saleAlarm : (ArrayList<SaleAlarm>) saleAlarms) {
            View itemView = li.inflate(R.layout.sale_history_alarm_item, alarmItemGroup, false);

            // The holder is set as the row's tag below, which lets toggleEditMode find alarm rows
            // and skip the add tile.
            SaleHistoryViewHolder viewHolder = new SaleHistoryViewHolder(this);
            viewHolder.alarmImage = (ImageView) itemView.findViewById(R.id.sale_history_alarm_item_image);
            viewHolder.deleteButton = (ImageView) itemView.findViewById(R.id.sale_history_alarm_item_del_btn);

            // The alarm is stored on the image, so the click, long-click and delete listeners can
            // read it from the clicked view.
            viewHolder.alarmImage.setTag(saleAlarm);

            // Wiring follows the current mode, so a rebuild during editing keeps delete behaviour
            // on the new rows.
            if (editMode) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.alarmImage.setOnClickListener(alarmDeleteClickListener);
                viewHolder.alarmImage.setOnLongClickListener(null);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.alarmImage.setOnClickListener(alarmItemClickListener);
                viewHolder.alarmImage.setOnLongClickListener(alarmItemLongClickListener);
            }

            // alarm.type picks the image kind passed to ResourceDownloader. Types other than 1
            // and 2 get no image.
            if (1 == saleAlarm.alarm.type) {
                ResourceDownloader.loadImageInto(context, imageLoader, viewHolder.alarmImage, 1, saleAlarm.championImage, imageSize);
            } else if (2 == saleAlarm.alarm.type) {
                ResourceDownloader.loadImageInto(context, imageLoader, viewHolder.alarmImage, 8, saleAlarm.championImage, imageSize);
            }

            itemView.setTag(viewHolder);

            alarmItemGroup.addView(itemView);
        }

        // With no alarms there is nothing to edit, so edit mode is reset and the edit control is
        // disabled.
        if (saleAlarms == null || saleAlarms.size() == 0) {
            editMode = false;
            alarmEditText.setEnabled(false);
        } else {
            alarmEditText.setEnabled(true);
        }
    }

    /**
     * Flips the mode and rewires the rows already in the strip without rebuilding them.
     */
    final void toggleEditMode() {
        editMode = !editMode;

        int childCount = alarmItemGroup.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View itemView = alarmItemGroup.getChildAt(i);

            final Object tag = itemView.getTag();

            // The add tile has no holder tag and is skipped, so only alarm rows change.
            if (tag == null || !(tag instanceof SaleHistoryViewHolder)) {
                continue;
            }

            SaleHistoryViewHolder viewHolder = (SaleHistoryViewHolder) tag;

            if (editMode) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                viewHolder.alarmImage.setOnClickListener(alarmDeleteClickListener);
                viewHolder.alarmImage.setOnLongClickListener(null);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.alarmImage.setOnClickListener(alarmItemClickListener);
                viewHolder.alarmImage.setOnLongClickListener(alarmItemLongClickListener);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last row, counting the header, is visible; hasMore stops requests after a
        // short page, and loaded stops them before the first page.
        if (loaded && hasMore && firstVisibleItem + visibleItemCount == totalItemCount) {
            loadItems(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sale_history_search_header_alarm_start_register:
                // Register asks for registration with alerts shown, then falls through into the
                // edit toggle.
                GcmRegistrar.checkAndRegister(this, true);
                // falls through to toggle the edit mode as well
            case R.id.sale_history_search_header_alarm_edit:
                toggleEditMode();
                break;
            case R.id.sale_history_search_header_alarm_visit_play_service:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the Play Store page for Google Play services.
                intent.setData(Uri.parse("market://details?id=com.google.android.gms"));

                context.startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are handled; a missing type reads -1 and a blank id is
        // rejected, so incomplete results register nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            int alarmType = data.getIntExtra("sale_alarm_type", -1);
            String alarmId = data.getStringExtra("sale_alarm_id");

            if (alarmType > 0 && StringUtils.isNotBlank(alarmId)) {
                // Fully qualified because the imported SaleAlarm is the query class, while
                // registration needs the sync class of the same name.
                com.jaltalio.lolguide.client.sync.SaleAlarm saleAlarm = new com.jaltalio.lolguide.client.sync.SaleAlarm();
                saleAlarm.region = AppHelper.getSavedRegion(context);
                saleAlarm.type = alarmType;
                saleAlarm.id = alarmId;
                saleAlarm.gcmRegId = GcmRegistrar.getRegistrationId(context);

                // Registration runs asynchronously and reports its result to
                // alarmRegistrationListener.
                SaleAlarmManager.registerAlarmAsync(context, saleAlarm, alarmRegistrationListener);
            }
        }
    }
}
