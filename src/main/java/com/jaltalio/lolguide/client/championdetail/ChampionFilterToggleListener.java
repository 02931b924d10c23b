/*
 * Opens or collapses the champion list's filter panel when the filter button is clicked. It swaps
 * the button's right-hand drawable and starts a HeightAnimation that uses the panelHeight measured
 * by ChampionPanelLayoutListener. Whether to open or close is decided from the panel's current
 * height on each click, so no separate open flag is kept, and a panel caught part-way through an
 * animation counts as open.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

import com.jaltalio.lolguide.client.animation.HeightAnimation;
import com.jaltalio.lolguide.client2.R;

class ChampionFilterToggleListener implements View.OnClickListener {

    ChampionFilterToggleListener(ChampionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Height 0 is the collapsed state set by ChampionPanelLayoutListener, so the panel counts as
        // closed until it has height.
        if (fragment.searchFilterPanel.getHeight() == 0) {
            fragment.searchFilterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.search_filter_btn_close, 0);
            HeightAnimation openAnimation = new HeightAnimation(fragment.searchFilterPanel,
                    fragment.panelHeight, true);

            fragment.searchFilterPanel.setVisibility(View.INVISIBLE);
            fragment.searchFilterPanel.startAnimation(openAnimation);
            fragment.searchFilterPanel.setVisibility(View.VISIBLE);
        } else {
            fragment.searchFilterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.search_filter_btn_open, 0);
            // Both branches pass the same panelHeight; they differ only in the drawable and in the
            // last HeightAnimation argument.
            HeightAnimation closeAnimation = new HeightAnimation(fragment.searchFilterPanel,
                    fragment.panelHeight, false);

            fragment.searchFilterPanel.setVisibility(View.INVISIBLE);
            fragment.searchFilterPanel.startAnimation(closeAnimation);
            fragment.searchFilterPanel.setVisibility(View.VISIBLE);
        }
    }

    final ChampionListFragment fragment;
}
