/*
 * The view's tag names the sort field. Tapping the active field flips between ASC and DESC, and
 * any other tag becomes the new field, ascending. Indicators and items are then refreshed. For
 * example, from name ASC, a tap on price gives price ASC, and a second tap gives price DESC.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

class SkinSortClickListener implements View.OnClickListener {
    final ChampionSkinListFragment owner;

    SkinSortClickListener(ChampionSkinListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        String fieldName = (String) view.getTag();
        if(fieldName.equals(owner.sortField)) {
            if("ASC".equals(owner.sortMethod))
                owner.sortMethod = "DESC";
            else
                owner.sortMethod = "ASC";
        } else {
            owner.sortField = fieldName;
            owner.sortMethod = "ASC";
        }
        owner.updateSortIndicators();
        owner.reloadItems();
    }
}
