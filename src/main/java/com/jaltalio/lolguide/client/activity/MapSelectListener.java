package com.jaltalio.lolguide.client.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client.support.StringUtils;

/**
 * Maps the spinner position to a map code from the map_code_arr resource and reloads items when
 * the selected map really changes.
 */
class MapSelectListener implements AdapterView.OnItemSelectedListener {

    final ItemListActivity activity;

    MapSelectListener(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        String originMap = activity.mapCode;
        activity.mapCode = StringArrayCache.getStringAt(activity.context, R.array.map_code_arr, position);
        // Reselecting the same map or choosing a blank code skips the reload, though a blank code
        // is still stored in mapCode.
        if(StringUtils.isNotBlank(activity.mapCode) &&
                !activity.mapCode.equals(originMap)) {
            // refresh
            activity.refreshItems();
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // clear
        activity.mapCode = null;
        // With no selection, mapCode is null and the list is reloaded.
        activity.refreshItems();
    }
}
