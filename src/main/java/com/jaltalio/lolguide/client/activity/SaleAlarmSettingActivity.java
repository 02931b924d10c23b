/*
 * Shows a two-tab screen that switches between a champion sale list and a skin sale list. Each tab
 * click goes through selectTab, which marks the menu view as selected and hands the tab's fragment
 * to showFragment. getFragment builds each fragment on first use and keeps it in a weak map keyed
 * by position. currentTab records which tab is on screen; it is saved in the Bundle and used again
 * on restore.
 */
package com.jaltalio.lolguide.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jaltalio.lolguide.client.base.ClearAllActivity;
import com.jaltalio.lolguide.client.championdetail.ChampionListFragment;
import com.jaltalio.lolguide.client.championdetail.ChampionSkinListFragment;
import com.jaltalio.lolguide.client2.R;

import java.util.WeakHashMap;

/**
 * 판매알림 설정 Activity
 * 
 */
public class SaleAlarmSettingActivity extends ClearAllActivity implements View.OnClickListener {

	private View menuOne = null;
	private View menuTwo = null;
	
	/**
	 * Keyed by the boxed tab position; entries are weakly held, so a fragment may be created again
	 * later.
	 */
	private final WeakHashMap fragmentCache = new WeakHashMap();
	/**
	 * -1 means nothing is shown, so the first selectTab always gets past the position check in
	 * showFragment.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sale_alarm_setting);

		this.menuOne = this.findViewById(R.id.sale_alarm_setting_menu_01);
		this.menuTwo = this.findViewById(R.id.sale_alarm_setting_menu_02);

		this.menuOne.setOnClickListener(this);
		this.menuTwo.setOnClickListener(this);

		// A fresh start opens tab 0; a restore reopens the tab saved under "mCurTabPosition".
		int position = savedInstanceState != null ? savedInstanceState.getInt("mCurTabPosition") : 0;
		this.selectTab(position);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putInt("mCurTabPosition", this.currentTab);

	}

	@Override
	public void onClick(final View view) {

		switch(view.getId()) {
			case R.id.sale_alarm_setting_menu_01:
				this.selectTab(0);
				break;
			case R.id.sale_alarm_setting_menu_02:
				this.selectTab(1);
				break;
		}

	}

	public Fragment getFragment(int position) {

		Fragment fragment = (Fragment) this.fragmentCache.get(Integer.valueOf(position));
		// Positions other than 0 and 1 match no case, so they return null and nothing is cached.
		if(fragment == null) {

			switch(position) {
				case 0: // 챔피언 판매
					fragment = ChampionListFragment.newInstance(2);
					break;
				case 1: // 스킨 판매
					fragment = new ChampionSkinListFragment();
					break;
			}

			if(fragment != null) this.fragmentCache.put(Integer.valueOf(position), fragment);

		}

		return fragment;

	}

	/**
	 * 선택된 메뉴에 해당되는 Fragment 출력
	 * 
	 * @param position
	 */
	private void selectTab(final int position) {

		this.updateTabSelection(position);
		this.showFragment(this.getFragment(position), position);

	}

	/**
	 * 메뉴 선택처리
	 * 
	 * @param position
	 */
	private void updateTabSelection(int position) {

		this.menuOne.setSelected(position == 0);
		this.menuTwo.setSelected(position == 1);

	}

	/**
	 * 선택된 메뉴에 해당되는 Fragment를 화면에 출력
	 * 
	 * @param fragment
	 * @param position
	 */
	public void showFragment(Fragment fragment, int position) {

		// Selecting the tab that is already shown does nothing.
		if(position != this.currentTab) {

			final FragmentManager manager = this.getSupportFragmentManager();

			// 백스택 비우기
			for(int i = 0; i < manager.getBackStackEntryCount(); i++) {

				manager.popBackStack();

			}

			final FragmentTransaction transaction = manager.beginTransaction();
			// Every tab's fragment is added under the same "tag", so this finds whichever one is
			// shown now.
			final Fragment current = manager.findFragmentByTag("tag");

			if(current != null) {

				// Moving to a higher position slides the new page in from the right, e.g. 0 to 1
				// uses slide_in_right; moving back uses the mirror pair.
				if(this.currentTab < position) {

					transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

				} else {

					transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

				}

				transaction.remove(current);

			}

			transaction.add(R.id.sale_alarm_setting_contents, fragment, "tag");
			transaction.commit();

			// Updated only after the commit, so the comparison above always sees the tab shown
			// before this call.
			this.currentTab = position;

		}

	}

}
