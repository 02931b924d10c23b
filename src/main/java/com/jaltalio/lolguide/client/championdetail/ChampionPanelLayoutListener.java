/*
 * Measures the filter panel at its first global layout, stores that height in the fragment's
 * panelHeight for ChampionFilterToggleListener, and then collapses the panel to zero height.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

class ChampionPanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        ViewTreeObserver obs = fragment.searchFilterPanel.getViewTreeObserver();
        // Removing itself first stops the requestLayout below from running the measurement again;
        // below API 16 only the older method name exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
        // Remember the panel's full height, then collapse it
        fragment.panelHeight = fragment.searchFilterPanel.getHeight();
        fragment.searchFilterPanel.getLayoutParams().height = 0;
        fragment.searchFilterPanel.requestLayout();
    }

    final ChampionListFragment fragment;
    ChampionPanelLayoutListener(ChampionListFragment fragment) {
        this.fragment = fragment;
    }
}
