/*
 * Holder for one sale history row's delete button and alarm image views, plus the owning activity.
 */
package com.jaltalio.lolguide.client.activity;

import android.widget.ImageView;

/**
 * 판매 히스토리 이미지 뷰 홀더
 */
class SaleHistoryViewHolder {
	
	final SaleHistoryListActivity	activity;
	
	public ImageView	deleteButton;
	public ImageView	alarmImage;
	
	SaleHistoryViewHolder(final SaleHistoryListActivity activity) {
		this.activity = activity;
	}
}
