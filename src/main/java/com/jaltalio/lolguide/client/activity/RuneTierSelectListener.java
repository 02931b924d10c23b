/*
 * Maps the spinner position to a tier code from rune_tier_code_arr, stores it in tierCondition,
 * and reloads runes only when the code really changes.
 */
package com.jaltalio.lolguide.client.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

/**
 * 룬 티어 선택 리스너
 */
class RuneTierSelectListener implements AdapterView.OnItemSelectedListener {
	
	final RuneListActivity	activity;
	
	RuneTierSelectListener(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String prevCondition = activity.tierCondition;
		activity.tierCondition = StringArrayCache.getStringAt(activity.context, R.array.rune_tier_code_arr, position);
		
		// A blank code, or one equal to the previous code, still updates tierCondition but skips
		// the reload; for example, reselecting the current tier reloads nothing.
		if(StringUtils.isNotBlank(activity.tierCondition)
				&& !activity.tierCondition.equals(prevCondition)) {
			activity.reloadRunes();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		activity.tierCondition = null;
		activity.reloadRunes();
	}
}
