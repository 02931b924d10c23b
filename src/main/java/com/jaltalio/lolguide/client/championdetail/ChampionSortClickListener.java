/*
 * Handles clicks on the three sort headers: clicking the active column flips its direction,
 * clicking another column selects it in ascending order, and then the indicators and the grid are
 * refreshed.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.view.View;

class ChampionSortClickListener implements View.OnClickListener {

    ChampionSortClickListener(ChampionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is the column name set in onCreateView; a view without a tag would throw at
        // equals.
        String tag = (String) v.getTag();

        if (tag.equals(fragment.sortField)) {
            // Any value other than "ASC", including null, becomes "ASC".
            if ("ASC".equals(fragment.sortMethod)) {
                fragment.sortMethod = "DESC";
            } else {
                fragment.sortMethod = "ASC";
            }
        } else {
            fragment.sortField = tag;
            fragment.sortMethod = "ASC";
        }

        fragment.updateSortIndicators();
        fragment.reloadChampions();
    }

    final ChampionListFragment fragment;
}
