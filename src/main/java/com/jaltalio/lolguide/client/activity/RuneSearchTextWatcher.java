package com.jaltalio.lolguide.client.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 룬 이름 검색 리스너
 */
class RuneSearchTextWatcher implements TextWatcher {
	
	final RuneListActivity	activity;
	
	RuneSearchTextWatcher(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The whole text becomes the name condition and the list reloads on every change.
		activity.searchCondition = s.toString();
		activity.reloadRunes();
	}
}
