package com.jaltalio.lolguide.client.championdetail;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * One-shot: the grid's width is known only after the first layout, so the cells are built then and
 * the change receiver is registered after them.
 */
class MasteryListFragmentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MasteryListFragment owner;

    MasteryListFragmentLayoutListener(MasteryListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = owner.grid.getViewTreeObserver();

        // Removed first, so the rows added below do not run this again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }

        owner.populateGrid();
        owner.registerChangeReceiver();
    }
}
