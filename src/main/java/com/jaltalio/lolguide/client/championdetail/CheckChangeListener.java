package com.jaltalio.lolguide.client.championdetail;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ChampionListFragment owner;

    CheckChangeListener(ChampionListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The new checked state is not read here; reloadChampions() reads the current filters
        // itself.
        this.owner.reloadChampions();
    }
}
