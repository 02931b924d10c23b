/*
 * Shows masteries in three tabs, one per code in the mastery type code array, with the same
 * tab-switching scheme as the main screen. A click calls selectTab, which highlights the button
 * and fetches or builds a MasteryListFragment for that position's type code. That fragment is then
 * swapped into the content container under a shared tag. currentTab is kept across recreation, so
 * the same tab comes back.
 */
package com.jaltalio.lolguide.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.championdetail.MasteryListFragment;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class MasteryListActivity extends ClearAllActivity implements View.OnClickListener {

	private Context context;
	
	private TextView titleText = null;
	
	private View menuButton1 = null;
	private View menuButton2 = null;
	private View menuButton3 = null;
	
	/**
	 * Parallel arrays from StringArrayCache; the tab position indexes typeCodes, so it needs at
	 * least three codes for the three buttons.
	 */
	ArrayList<String> typeCodes = null;
	ArrayList<String> typeValues = null;
	
	private WeakHashMap<Integer, Fragment> fragmentCache = new WeakHashMap<Integer, Fragment>();
	
	/**
	 * Starts at -1 so the first selectTab is never skipped.
	 */
	private int currentTab = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mastery_list);
		
		context = this;
		
		int initialTab = 0;
		
		if (savedInstanceState != null) {
			// A saved bundle without the key gives 0 from getInt, which is the same as the default
			// first tab.
			initialTab = savedInstanceState.getInt("mCurTabPosition");
		}

		titleText = (TextView) findViewById(R.id.mastery_list_title_text);
		titleText.setText(R.string.submenu_mastery);
		
		typeCodes = StringArrayCache.getStringArray(context, R.array.mastery_type_code_arr);
		typeValues = StringArrayCache.getStringArray(context, R.array.mastery_type_value_arr);
		
		menuButton1 = findViewById(R.id.mastery_list_menu_01);
		menuButton2 = findViewById(R.id.mastery_list_menu_02);
		menuButton3 = findViewById(R.id.mastery_list_menu_03);
		
		menuButton1.setOnClickListener(this);
		menuButton2.setOnClickListener(this);
		menuButton3.setOnClickListener(this);
		
		selectTab(initialTab);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurTabPosition", currentTab);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mastery_list_menu_01:
				selectTab(0);
				break;
				
			case R.id.mastery_list_menu_02:
				selectTab(1);
				break;
				
			case R.id.mastery_list_menu_03:
				selectTab(2);
				break;
		}
	}
	
	/**
	 * Builds a fragment only on a cache miss; the WeakHashMap may drop entries, and then a new
	 * fragment for the same type code is made.
	 */
	public Fragment getTabFragment(int position) {
		Fragment fragment = fragmentCache.get(position);
		
		if (fragment == null) {
			String typeCode = typeCodes.get(position);			
			fragment = MasteryListFragment.newInstance(typeCode);
			
			fragmentCache.put(position, fragment);
		}
		
		return fragment;
	}
	
	private void selectTab(int position) {
		updateTabButtons(position);
		switchFragment(getTabFragment(position), position);
	}
	
	private void updateTabButtons(int position) {
		menuButton1.setSelected(position == 0);
		menuButton2.setSelected(position == 1);
		menuButton3.setSelected(position == 2);
	}
	
	public void switchFragment(Fragment fragment, int position) {
		// Skips re-selecting the visible tab so its fragment is not added a second time.
		if (position == currentTab) return;
		Logger.debug("PerfectLolGuide", "Mastery Tab Move:" + position);
		
        FragmentManager fragMgr = getSupportFragmentManager();
        for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
        	fragMgr.popBackStack();
        }

        FragmentTransaction ft = fragMgr.beginTransaction();
		final String tag = "tag";

		Fragment oldFragment = fragMgr.findFragmentByTag(tag);
		
		if (oldFragment != null) {
			// A higher position slides content leftward, e.g. going from 0 to 2 brings the new
			// list in from the right; a lower position reverses this.
			if (currentTab < position) {
				// 오른쪽으로
		        ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left,
	        		 android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			} else {
				// 왼쪽으로
		        ft.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right,
	        		 R.anim.slide_in_right,R.anim.slide_out_left);
			}

			ft.remove(oldFragment);
		}

        // Added under the same tag that findFragmentByTag searched, so the next switch can remove
        // it.
        ft.add(R.id.mastery_list_contents, fragment, tag);
        ft.commit();
        
		currentTab = position;
	}
}
