/*
 * Expands or collapses the item list's filter panel by height animation when the filter button is
 * clicked, and swaps the button's end icon to match.
 */
package com.jaltalio.lolguide.client.activity;

import android.view.View;

import com.jaltalio.lolguide.client2.R;
import com.jaltalio.lolguide.client.animation.HeightAnimation;

class FilterToggleListener implements View.OnClickListener {

    final ItemListActivity activity;

    FilterToggleListener(ItemListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Height 0 means collapsed, as FilterLayoutListener leaves it after measuring. Expanding
        // animates up to the height stored in filterPanelHeight; otherwise the panel collapses.
        if(activity.filterPanel.getHeight() == 0) {
            activity.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_close, 0);
            // The stored full height is the animation's target; the boolean is true on this
            // expanding branch.
            HeightAnimation anim = new HeightAnimation(activity.filterPanel, activity.filterPanelHeight, true);
            activity.filterPanel.setVisibility(View.INVISIBLE);
            activity.filterPanel.startAnimation(anim);
            activity.filterPanel.setVisibility(View.VISIBLE);
        }
        else {
            activity.filterButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_filter_btn_open, 0);
            // The same stored height is passed with false for the collapsing branch, paired with
            // the open icon.
            HeightAnimation anim = new HeightAnimation(activity.filterPanel, activity.filterPanelHeight, false);
            activity.filterPanel.setVisibility(View.INVISIBLE);
            activity.filterPanel.startAnimation(anim);
            activity.filterPanel.setVisibility(View.VISIBLE);
        }
    }
}
