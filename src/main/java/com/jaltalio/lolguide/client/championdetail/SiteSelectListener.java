/*
 * When a site is picked in GameHistoryFragment's site spinner, this refills the region spinner
 * with the regions that site supports and keeps the current region selected where it can.
 * "LolKing" gets every region except the one whose code is "kr". "iplol.kr" gets only that one.
 * Any other site gets the full list.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;
import com.jaltalio.lolguide.client2.R;

import java.util.ArrayList;

class SiteSelectListener implements AdapterView.OnItemSelectedListener {
	
	final GameHistoryFragment owner;
	
	SiteSelectListener(GameHistoryFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		android.support.v4.app.FragmentActivity activity = owner.getActivity();
		
		String selSite = (String) owner.siteValues.get(pos);
		ArrayList<String> selRegionArr = StringArrayCache.getStringArray(activity, R.array.setting_region_value_arr);
		
		if ("LolKing".equals(selSite)) {
			// The clone keeps the removal off the list that StringArrayCache returned.
			selRegionArr = (ArrayList<String>)selRegionArr.clone();
			selRegionArr.remove(StringArrayCache.translateString(activity, R.array.setting_region_code_arr, R.array.setting_region_value_arr, "kr"));
		} else if ("iplol.kr".equals(selSite)) {
			selRegionArr = new ArrayList<String>();
			selRegionArr.add(StringArrayCache.translateString(activity, R.array.setting_region_code_arr, R.array.setting_region_value_arr, "kr"));
		}
		
		String selRegion = null;
		// The current selection is read before the adapter is cleared below. When nothing is
		// selected, the recent region's display name is used instead.
		if (owner.regionSpinner.getSelectedItem() != null) {
			selRegion = owner.regionSpinner.getSelectedItem().toString();
		}
		
		if (StringUtils.isBlank(selRegion)) {
			selRegion = StringArrayCache.translateString(activity, 
					R.array.setting_region_code_arr, R.array.setting_region_value_arr, owner.getRecentRegion());
		}
		
		owner.regionAdapter.clear();
		for (String regionName : selRegionArr) {
			owner.regionAdapter.add(regionName);
		}
		// indexOf gives -1 when the earlier region is not in the new list, for example the kr
		// region after switching to LolKing, and that -1 is passed to setSelection as-is.
		int selIdx = selRegionArr.indexOf(selRegion);
		owner.regionSpinner.setSelection(selIdx);
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
		// With no site selected, the region spinner is left empty.
		owner.regionAdapter.clear();
	}
	
}
