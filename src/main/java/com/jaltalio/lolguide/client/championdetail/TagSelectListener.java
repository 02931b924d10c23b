/*
 * Sets the owner's tag filter to the code at the selected position in the champion tag code array,
 * or to null when nothing is selected, and reloads the champion list in both cases.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;
import android.widget.AdapterView;

import com.jaltalio.lolguide.client.support.StringArrayCache;
import com.jaltalio.lolguide.client2.R;

class TagSelectListener implements AdapterView.OnItemSelectedListener {
    final ChampionListFragment owner;

    TagSelectListener(ChampionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
            int position, long id) {
        this.owner.tagCondition = StringArrayCache.getStringAt(this.owner.context,
                R.array.champion_tag_code_arr, position);
        this.owner.reloadChampions();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.owner.tagCondition = null;
        this.owner.reloadChampions();
    }
}
