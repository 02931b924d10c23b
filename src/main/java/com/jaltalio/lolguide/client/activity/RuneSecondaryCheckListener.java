/*
 * Keeps the activity's effectConditionList in step with the rune-effect checkboxes, whose tags
 * hold their codes as Strings, and reloads the rune list after each toggle.
 */
package com.jaltalio.lolguide.client.activity;

import android.widget.CompoundButton;

/**
 * 룬 효과 조건 변경 리스너
 */
class RuneSecondaryCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final RuneListActivity	activity;
	
	RuneSecondaryCheckListener(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String typeCode = (String) buttonView.getTag();
		if(isChecked) {
			activity.effectConditionList.add(typeCode);
		} else {
			activity.effectConditionList.remove(typeCode);
		}
		activity.reloadRunes();
	}
}
