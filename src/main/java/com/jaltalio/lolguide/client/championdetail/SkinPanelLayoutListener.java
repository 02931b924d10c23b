/*
 * One-shot layout listener that records the filter panel's natural height into panelHeight and
 * then collapses the panel to zero height, the state that SkinFilterToggleListener treats as
 * closed.
 */
package com.jaltalio.lolguide.client.championdetail;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class SkinPanelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChampionSkinListFragment owner;

    SkinPanelLayoutListener(ChampionSkinListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = owner.filterPanel.getViewTreeObserver();
        
        // The listener removes itself before collapsing, so it does not run again on the layout
        // that the collapse triggers; below API 16 the older method name is used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(this);
        }
        
        owner.panelHeight = owner.filterPanel.getHeight();
        ViewGroup.LayoutParams layoutParams = owner.filterPanel.getLayoutParams();
        layoutParams.height = 0;
        owner.filterPanel.requestLayout();
    }
}
