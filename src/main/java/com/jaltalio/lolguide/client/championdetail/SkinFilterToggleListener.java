/*
 * Opens or closes the skin list's filter panel with a HeightAnimation toward the height recorded
 * in panelHeight, and switches the filter button's right-hand icon to match.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

import com.jaltalio.lolguide.client.animation.HeightAnimation;
import com.jaltalio.lolguide.client2.R;

class SkinFilterToggleListener implements View.OnClickListener {
    final ChampionSkinListFragment owner;

    SkinFilterToggleListener(ChampionSkinListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Height 0 means collapsed, the state SkinPanelLayoutListener leaves behind, so this tap opens
        // the panel toward panelHeight and shows the close icon.
        if(this.owner.filterPanel.getHeight() == 0) {
            this.owner.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_close, 0);
            HeightAnimation animation = new HeightAnimation(owner.filterPanel, owner.panelHeight, true);
            owner.filterPanel.setVisibility(View.INVISIBLE);
            owner.filterPanel.startAnimation(animation);
            owner.filterPanel.setVisibility(View.VISIBLE);
        } else {
            // Any nonzero height counts as open, including a panel still partway through an
            // animation, so this branch animates it shut and shows the open icon again.
            this.owner.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_open, 0);
            HeightAnimation animation = new HeightAnimation(owner.filterPanel, owner.panelHeight, false);
            owner.filterPanel.setVisibility(View.INVISIBLE);
            owner.filterPanel.startAnimation(animation);
            owner.filterPanel.setVisibility(View.VISIBLE);
        }
    }
}
