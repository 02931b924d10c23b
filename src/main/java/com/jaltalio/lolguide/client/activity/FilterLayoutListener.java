package com.jaltalio.lolguide.client.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * One-shot: after the first layout it stores the filter panel's natural height in filterPanelHeight
 * for the expand animation, then collapses the panel to 0.
 */
class FilterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ItemListActivity activity;

    FilterLayoutListener(ItemListActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        ViewTreeObserver tree = activity.filterPanel.getViewTreeObserver();
        // removeOnGlobalLayoutListener exists only from Jelly Bean; older versions need the older
        // name. Removing first keeps the requestLayout below from re-running this with height 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tree.removeOnGlobalLayoutListener(this);
        }
        else {
            tree.removeGlobalOnLayoutListener(this);
        }

        activity.filterPanelHeight = activity.filterPanel.getHeight();
        activity.filterPanel.getLayoutParams().height = 0;
        activity.filterPanel.requestLayout();
    }
}
