/*
 * Opens or closes the rune filter panel on click, treating a current height of 0 as closed. Each
 * branch swaps the filter button's right-hand drawable to the close or open icon and starts a
 * HeightAnimation whose boolean chooses expanding (true) or collapsing (false).
 */
package com.jaltalio.lolguide.client.activity;

import android.view.View;

import com.jaltalio.lolguide.client.animation.HeightAnimation;
import com.jaltalio.lolguide.client2.R;

/**
 * 필터 영역 열기/닫기 전환 리스너
 */
class RuneFilterToggleListener implements View.OnClickListener {
	
	final RuneListActivity	activity;
	
	RuneFilterToggleListener(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.filterPanel.getHeight() == 0) {
			activity.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_close, 0);
			// filterPanelHeight holds the full height that RuneFilterLayoutListener measured. Both
			// directions animate against that height.
			HeightAnimation anim = new HeightAnimation(activity.filterPanel, activity.filterPanelHeight, true);
			
			activity.filterPanel.setVisibility(View.INVISIBLE);
			activity.filterPanel.startAnimation(anim);
			activity.filterPanel.setVisibility(View.VISIBLE);
		} else {
			// Any height above 0 counts as open, including a panel still mid-expansion, so a click
			// during the opening animation starts a collapse.
			activity.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_open, 0);
			HeightAnimation anim = new HeightAnimation(activity.filterPanel, activity.filterPanelHeight, false);
			
			activity.filterPanel.setVisibility(View.INVISIBLE);
			activity.filterPanel.startAnimation(anim);
			activity.filterPanel.setVisibility(View.VISIBLE);
		}
	}
}
