/*
 * Opens or closes the sale alarm panel on click, treating a panel height of 0 as closed. Opening
 * first shows a one-time warning, refreshes the alarm panels with updateAlarmPanels(true), swaps
 * the button icon to close and expands the panel with HeightAnimation. Closing swaps the icon back
 * and collapses the panel.
 */
package com.jaltalio.lolguide.client.activity;

import android.app.AlertDialog;
import android.view.View;

import com.jaltalio.lolguide.client.animation.HeightAnimation;
import com.jaltalio.lolguide.client2.R;

/**
 * 알림 패널 열기/닫기 전환 리스너
 */
class SaleAlarmPanelToggleListener implements View.OnClickListener {
	
	final SaleHistoryListActivity	activity;
	
	SaleAlarmPanelToggleListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.filterPanel.getHeight() == 0) {
			// 최초 한 번만 안내 표시
			if(!activity.preferences.getBoolean("sale_alarm_notice", false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
				builder.setTitle(R.string.warning);
				builder.setMessage(R.string.sale_alarm_notice);
				builder.setPositiveButton(R.string.confirm, null);
				
				builder.show();
				// show() returns at once, so the flag is committed as soon as the notice appears,
				// and it counts as seen even if the user never presses confirm.
				activity.preferences.edit().putBoolean("sale_alarm_notice", true).commit();
			}
			
			activity.updateAlarmPanels(true);
			activity.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_close, 0);
			// filterPanelHeight is the full height that SaleHistoryLayoutListener measured.
			HeightAnimation anim = new HeightAnimation(activity.filterPanel, activity.filterPanelHeight, true);
			
			activity.filterPanel.setVisibility(View.INVISIBLE);
			activity.filterPanel.startAnimation(anim);
			activity.filterPanel.setVisibility(View.VISIBLE);
		} else {
			activity.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_open, 0);
			HeightAnimation anim = new HeightAnimation(activity.filterPanel, activity.filterPanelHeight, false);
			
			activity.filterPanel.setVisibility(View.INVISIBLE);
			activity.filterPanel.startAnimation(anim);
			activity.filterPanel.setVisibility(View.VISIBLE);
		}
	}
}
