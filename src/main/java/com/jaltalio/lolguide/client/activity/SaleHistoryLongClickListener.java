/*
 * A long press toggles the list's edit mode through toggleEditMode. Returning true consumes the
 * event, so no ordinary click follows.
 */
package com.jaltalio.lolguide.client.activity;

import android.view.View;

/**
 * 리스트 롱 클릭 리스너
 */
class SaleHistoryLongClickListener implements View.OnLongClickListener {
	
	final SaleHistoryListActivity	activity;
	
	SaleHistoryLongClickListener(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		activity.toggleEditMode();
		return true;
	}
}
