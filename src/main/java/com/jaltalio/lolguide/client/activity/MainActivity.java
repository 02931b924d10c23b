/*
 * Hosts the app's main screen: a bar of five buttons where the first four swap a content fragment
 * and the fifth opens a popup menu that launches other activities. A click goes through selectTab,
 * which highlights the button and asks getTabFragment for a cached or new fragment. switchFragment
 * then replaces whatever fragment sits under the shared tag in the content container, animating by
 * direction. currentTab is the shared state that switchFragment reads and updates, and it is saved
 * across recreation. On each resume the activity runs a staleness-checked sync and, unless
 * AppHelper.isMacAuthorized passes, posts new-user and daily-user statistics.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.championdetail.ChampionListFragment;
import com.jaltalio.lolguide.client.championdetail.GameHistoryFragment;
import com.jaltalio.lolguide.client.championdetail.GameInfoFragment;
import com.jaltalio.lolguide.client.championdetail.HomeFragment;
import com.jaltalio.lolguide.client.net.ApiRequest;
import com.jaltalio.lolguide.client.support.AppHelper;
import com.jaltalio.lolguide.client.support.DateUtils;
import com.jaltalio.lolguide.client.support.GcmRegistrar;
import com.jaltalio.lolguide.client.support.SyncManager;
import com.jaltalio.lolguide.client2.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.WeakHashMap;

public class MainActivity extends ClearAllActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

	Context context = null;
	
	private View tabButton1 = null;
	private View tabButton2 = null;
	private View tabButton3 = null;
	private View tabButton4 = null;
	private View tabButton5 = null;

	/**
	 * Fragments built per tab position; as a WeakHashMap an entry can vanish, and then
	 * getTabFragment builds a fresh fragment for that position.
	 */
	private WeakHashMap<Integer, Fragment> fragmentCache = new WeakHashMap<Integer, Fragment>();
	/**
	 * Index of the tab whose fragment is shown; it is -1 until the first selectTab, so
	 * switchFragment never skips the first call.
	 */
	int currentTab = -1;
	
	Timer exitTimer = null;
	/**
	 * Set by the first back press at the root; while it stays true, a second press finishes the
	 * activity.
	 */
	boolean exitPending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		context = this;
		
		int initialTab = 0;
		
		// Restores the last tab after recreation; the sync timestamp is reset only on a fresh
		// launch, so recreating the activity, as on rotation, does not reset it.
		if (savedInstanceState != null) {
			initialTab = savedInstanceState.getInt("mCurTabPosition");
		} else {
			SyncManager.resetSyncTimestamp(getApplicationContext());
		}
		
		tabButton1 = findViewById(R.id.main_gnb_btn_01);
		tabButton2 = findViewById(R.id.main_gnb_btn_02);
		tabButton3 = findViewById(R.id.main_gnb_btn_03);
		tabButton4 = findViewById(R.id.main_gnb_btn_04);
		tabButton5 = findViewById(R.id.main_gnb_btn_05);
		
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);
		tabButton3.setOnClickListener(this);
		tabButton4.setOnClickListener(this);
		tabButton5.setOnClickListener(this);
		
		// Must come after the buttons are looked up, since selectTab sets their selected state.
		selectTab(initialTab);
		GcmRegistrar.checkAndRegister(this, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurTabPosition", currentTab);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SyncManager.syncIfStale(context);
		
		// Statistics are posted only when AppHelper.isMacAuthorized returns false; each report
		// method then checks its own preference before sending.
		if (!AppHelper.isMacAuthorized(context)) {
			reportNewUser();
			reportDailyUser();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_gnb_btn_01:
				selectTab(0);
				break;
				
			case R.id.main_gnb_btn_02:
				selectTab(1);
				break;
				
			case R.id.main_gnb_btn_03:
				selectTab(2);
				break;
				
			case R.id.main_gnb_btn_04:
				selectTab(3);
				break;
				
			case R.id.main_gnb_btn_05:
				// The fifth button shows no fragment: it is highlighted alone while its popup is
				// open, and currentTab is left unchanged, so the shown fragment stays.
				tabButton1.setSelected(false);
				tabButton2.setSelected(false);
				tabButton3.setSelected(false);
				tabButton4.setSelected(false);
				tabButton5.setSelected(true);
				
				PopupMenu popupMenu = new PopupMenu(this, tabButton5);
				Menu m = popupMenu.getMenu();
				MenuInflater inflater = popupMenu.getMenuInflater();
				inflater.inflate(R.menu.more, m);
				popupMenu.setOnMenuItemClickListener(this);

				popupMenu.setOnDismissListener(new ToolbarMenuListener(this));
				popupMenu.show();
				break;
		}
	}
	
	/**
	 * Marks only the button at this position as selected, then shows that position's fragment.
	 */
	final void selectTab(int position) {
		tabButton1.setSelected(position == 0);
		tabButton2.setSelected(position == 1);
		tabButton3.setSelected(position == 2);
		tabButton4.setSelected(position == 3);
		tabButton5.setSelected(position == 4);
		
		switchFragment(getTabFragment(position), position);
	}
	
	/**
	 * Returns the cached fragment or builds one for positions 0 to 3; any other position yields
	 * null, and nothing is cached.
	 */
	public Fragment getTabFragment(int position) {
		Fragment fragment = fragmentCache.get(position);
		
		if (fragment == null) {			
			switch (position) {
				case 0:
					fragment = new HomeFragment();
					break;
					
				case 1:
					fragment = ChampionListFragment.newInstance(1);
					break;
					
				case 2:
					fragment = new GameHistoryFragment();
					break;
					
				case 3:
					fragment = new GameInfoFragment();
					break;
			}
			
			if (fragment != null) {
				fragmentCache.put(position, fragment);
			}
		}
		
		return fragment;
	}
	
	public void switchFragment(Fragment fragment, int position) {
		// Re-selecting the shown tab does nothing, which also keeps the same fragment from being
		// added twice.
		if (position == currentTab) return;
		
        FragmentManager fragMgr = getSupportFragmentManager();
        // Pops one entry for each back-stack entry counted, so a tab switch starts from the root
        // content.
        for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
        	fragMgr.popBackStack();
        }

        FragmentTransaction ft = fragMgr.beginTransaction();
		// Every tab fragment is added under this one tag, so findFragmentByTag finds whichever
		// fragment is shown.
		final String tag = "tag";

		Fragment oldFragment = fragMgr.findFragmentByTag(tag);
		
		// On the first show there is no old fragment, so nothing is removed and no animation is
		// set.
		if (oldFragment != null) {
			// Direction picks the animation: going from tab 1 to tab 3 slides the new fragment in
			// from the right and the old one out to the left; going back reverses this, and each
			// pop pair mirrors its enter and exit pair.
			if (currentTab < position) {
		        ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,
	        		 android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			} else {
		        ft.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right,
	        		 R.anim.slide_in_right,R.anim.slide_out_left);
			}

			ft.remove(oldFragment);
		}

        ft.add(R.id.main_contents, fragment, tag);
        
        ft.commit();
        
		// Updated after the commit is queued, so the next call compares against this position.
		currentTab = position;
	}
	
	@Override
	public void onBackPressed() {
		// Back-stack entries are popped first; the double-press-to-exit logic runs only at the
		// root.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			if (exitPending) {
				super.onBackPressed();
			} else {
				// The first press at the root shows a 2000 ms toast and schedules ResetStateTask
				// on a Timer after the same 2000 ms.
				AppHelper.showToast(context, R.string.global_back_again_finish, 2000);
				exitPending = true;
				
				exitTimer = new Timer();
				exitTimer.schedule(new ResetStateTask(this), 2000);
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		Intent intent = null;
		
		// Each known item starts its activity and reports the click as handled; unknown ids return
		// false so other handlers may take them.
		switch (item.getItemId()) {
			case R.id.main_menu_more_news:
				startActivity(new Intent(context, NewsListActivity.class));
				break;
			case R.id.main_menu_more_sale_history:
				startActivity(new Intent(context, SaleHistoryListActivity.class));
				break;
			case R.id.main_menu_more_board:
				intent = new Intent(context, BoardViewActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a board screen already in the task, closing the
				// activities above it, instead of stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case R.id.main_menu_more_settings:
				startActivity(new Intent(context, SettingActivity.class));
				break;
			case R.id.main_menu_more_app_info:
				startActivity(new Intent(context, AppInfoActivity.class));
				break;
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
	
	/**
	 * 신규 사용자 수집
	 */
	private void reportNewUser() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing preference reads as false, so the new-user post is tried on every qualifying
		// resume while that flag is not true.
		boolean sent = prefs.getBoolean("statistics_new_user_sent", false);
		
		if (!sent) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ID", AppHelper.getStatisticsUuid(context));
			
			ApiRequest.postAsync(context, 
					"http://guide.example/api/newUserReg.jsp", params, new NewUserCallback(this));
		}	
	}
	
	/**
	 * 일일 사용자 수집
	 */
	private void reportDailyUser() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String saveDate = prefs.getString("statistics_daily_user_date", null);
		
		String today = DateUtils.formatTodayUtc();
		
		// Posts when the stored date differs from today's UTC string, including when none was
		// stored (null); the ID pairs the statistics UUID with that date, so each day gives a
		// distinct ID.
		if (!today.equals(saveDate)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ID", AppHelper.getStatisticsUuid(context) + ":" + today);
			
			ApiRequest.postAsync(context, 
					"http://guide.example/api/dailyUserReg.jsp", params, new DailyUserCallback(this));
		}
	}

}
