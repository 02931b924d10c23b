/*
 * Keeps the activity's typeConditionList in step with the rune-type checkboxes, each carrying its
 * type code as a String tag, and reloads the rune list after every change.
 */
package com.jaltalio.lolguide.client.activity;

import android.widget.CompoundButton;

/**
 * 룬 타입 조건 변경 리스너
 */
class RuneCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	
	final RuneListActivity	activity;
	
	RuneCheckedChangeListener(final RuneListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String typeCode = (String) buttonView.getTag();
		if(isChecked) {
			activity.typeConditionList.add(typeCode);
		} else {
			activity.typeConditionList.remove(typeCode);
		}
		activity.reloadRunes();
	}
}
