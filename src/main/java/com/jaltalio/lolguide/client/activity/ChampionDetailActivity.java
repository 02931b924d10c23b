/*
 * Shows one champion, looked up by the "id" intent extra, across five tabs backed by fragments.
 * Each tab click goes through selectTab, which marks the matching tab view as selected and swaps
 * the fragment held under the tag "tag", sliding left or right by the direction of the move.
 * Fragments are built on first use per tab and kept in fragmentCache. The open tab index is saved
 * so recreation reopens it, and the "skin" extra opens tab 2 on a fresh start.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.championdetail.ChampionBasicInfoFragment;
import com.jaltalio.lolguide.client.championdetail.ChampionSkinFragment;
import com.jaltalio.lolguide.client.championdetail.ChampionSpellFragment;
import com.jaltalio.lolguide.client.championdetail.ChampionLoreFragment;
import com.jaltalio.lolguide.client.championdetail.ChampionTipFragment;
import com.jaltalio.lolguide.client.support.Logger;
import com.jaltalio.lolguide.client.sync.Champion;
import com.jaltalio.lolguide.client.sync.ChampionDao;
import com.jaltalio.lolguide.client2.R;

import java.util.WeakHashMap;

public class ChampionDetailActivity extends ClearAllActivity implements View.OnClickListener {
	private TextView titleText = null;
	private Context context;
	private View menuTab1 = null, menuTab2 = null, menuTab3 = null, menuTab4 = null, menuTab5 = null;
	/**
	 * Maps tab index to its fragment; WeakHashMap entries can be dropped once the key is no longer
	 * strongly held, after which getFragment builds the fragment again.
	 */
	private WeakHashMap fragmentCache = new WeakHashMap();
	private Champion champion = null;
	/**
	 * -1 means no tab shown yet, so the first selectTab always runs a fragment transaction.
	 */
	private int currentTab = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.champion_detail);
		context = this;
		
		Intent intent = getIntent();
		String idString = intent.getStringExtra("id");
		boolean showSkinFragment = intent.getBooleanExtra("skin", false);
		
		int tabPosition = 0;
		// A saved tab takes precedence over the "skin" extra; without either, the first tab opens.
		if (savedInstanceState != null) {
			tabPosition = savedInstanceState.getInt("mCurTabPosition");
		} else if (showSkinFragment) {
			tabPosition = 2;
		}
		
		champion = ChampionDao.getChampion(context, idString);
		// When no champion is found the dialog is shown, but the setup below still runs.
		if (champion == null) {
			// champion info not found
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.champion_detail_noinfo).setPositiveButton(R.string.confirm, new ChampionDetailCloseListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		titleText = (TextView) findViewById(R.id.champion_detail_title_text);
		if (champion != null) {
			titleText.setText(champion.name);
		}
		
		menuTab1 = findViewById(R.id.champion_detail_menu_01);
		menuTab2 = findViewById(R.id.champion_detail_menu_02);
		menuTab3 = findViewById(R.id.champion_detail_menu_03);
		menuTab4 = findViewById(R.id.champion_detail_menu_04);
		menuTab5 = findViewById(R.id.champion_detail_menu_05);
		menuTab1.setOnClickListener(this);
		menuTab2.setOnClickListener(this);
		menuTab3.setOnClickListener(this);
		menuTab4.setOnClickListener(this);
		menuTab5.setOnClickListener(this);

		selectTab(tabPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurTabPosition", currentTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.champion_detail_menu_01:
			selectTab(0);
			break;
		case R.id.champion_detail_menu_02:
			selectTab(1);
			break;
		case R.id.champion_detail_menu_03:
			selectTab(2);
			break;
		case R.id.champion_detail_menu_04:
			selectTab(3);
			break;
		case R.id.champion_detail_menu_05:
			selectTab(4);
			break;
		}
	}
	
	/**
	 * Returns the cached fragment for the index or creates and caches it; an index outside 0 to 4
	 * yields null, which is not cached.
	 */
	public Fragment getFragment(int tabIndex) {
		Fragment fragment = (Fragment) fragmentCache.get(tabIndex);
		if (fragment == null) {
			switch (tabIndex) {
			case 0:
				fragment = ChampionBasicInfoFragment.newInstance(champion);
				break;
			case 1:
				fragment = ChampionSpellFragment.newInstance(champion);
				break;
			case 2:
				fragment = ChampionSkinFragment.newInstance(champion);
				break;
			case 3:
				fragment = ChampionLoreFragment.newInstance(champion);
				break;
			case 4:
				fragment = ChampionTipFragment.newInstance(champion);
				break;
			}
			if (fragment != null) {
				fragmentCache.put(tabIndex, fragment);
			}
		}
		return fragment;
	}
	
	private void selectTab(int tabIndex) {
		// The tab highlight is updated even when the index is already current, while showTab skips
		// the fragment swap in that case.
		updateTabSelection(tabIndex);
		showTab(getFragment(tabIndex), tabIndex);
	}

	private void updateTabSelection(int tabIndex) {
		menuTab1.setSelected((tabIndex == 0));
		menuTab2.setSelected((tabIndex == 1));
		menuTab3.setSelected((tabIndex == 2));
		menuTab4.setSelected((tabIndex == 3));
		menuTab5.setSelected((tabIndex == 4));
	}
	
	public void showTab(Fragment newFragment, int tabIndex) {
		if (tabIndex != currentTab) {
			Logger.debug("PerfectLolGuide", "Champion Detail Tab Move:" + tabIndex);
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Pops every back-stack entry before swapping; popBackStack is asynchronous, so the
			// count stays the same during the loop and one pop is queued per entry present at the
			// start.
			for (int i=0; i < fragmentManager.getBackStackEntryCount(); i++) {
			    fragmentManager.popBackStack();
			}
			
			FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment lastFragment = fragmentManager.findFragmentByTag("tag");
			if (lastFragment != null) {
				// Moving to a higher index slides the new tab in from the right: going from tab 1
				// to tab 3 uses slide_in_right and slide_out_left, while going from 3 to 1 uses
				// the platform slide-in-left pair. With no fragment under "tag" there is nothing
				// to animate out, so no animations are set.
				if (currentTab < tabIndex) {
					ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 
						 android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				} else {
					ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, 
						 R.anim.slide_in_right, R.anim.slide_out_left);
				}
				
				ft.remove(lastFragment);
			}
            ft.add(R.id.champion_detail_contents, newFragment, "tag");
			ft.commit();
			// Recorded only after the commit, so the next call compares against the tab just
			// shown.
			currentTab = tabIndex;
		}
	}
	
}
