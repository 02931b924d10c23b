/*
 * Reloads the owning ChampionListFragment's champions on every checked change of the bookmark
 * filter toggle; the new checked value itself is not passed along.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.widget.CompoundButton;

class BookmarkFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChampionListFragment owner;

    BookmarkFilterCheckListener(ChampionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.owner.reloadChampions();
    }
}
