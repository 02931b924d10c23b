/*
 * Runs once after the first layout: it unregisters itself, stores the filter panel's measured
 * height in filterPanelHeight for RuneFilterToggleListener, then collapses the panel to height 0.
 */
package com.jaltalio.lolguide.client.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Layout 콜백 리스너
 */
class RuneFilterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final RuneListActivity	activity;
	
	RuneFilterLayoutListener(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		ViewTreeObserver vto = activity.filterPanel.getViewTreeObserver();
		// removeOnGlobalLayoutListener exists only from API 16; older versions offer only the
		// removeGlobalOnLayoutListener spelling.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			vto.removeOnGlobalLayoutListener(this);
		} else {
			vto.removeGlobalOnLayoutListener(this);
		}
		
		activity.filterPanelHeight = activity.filterPanel.getHeight();
		activity.filterPanel.getLayoutParams().height = 0;
		activity.filterPanel.requestLayout();
	}
}
